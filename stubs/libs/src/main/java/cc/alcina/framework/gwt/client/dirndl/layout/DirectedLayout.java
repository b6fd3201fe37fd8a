// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree of rendered models: each node holds its model and the context
 * resolver in force there (inherited from its parent unless the model names
 * its own).
 */
public class DirectedLayout {
	public static class Node {
		private final Node parent;

		private final Object model;

		private final ContextResolver resolver;

		private final List<Node> children = new ArrayList<>();

		public Node(Node parent, Object model, ContextResolver resolver) {
			this.parent = parent;
			this.model = model;
			this.resolver = resolver != null ? resolver
					: parent != null ? parent.resolver : new ContextResolver();
			if (parent != null) {
				parent.children.add(this);
			} else {
				this.resolver.rootModel = model;
			}
		}

		public List<Node> getChildren() {
			return this.children;
		}

		public Object getModel() {
			return this.model;
		}

		public Node getParent() {
			return this.parent;
		}

		public ContextResolver getResolver() {
			return this.resolver;
		}
	}
}
