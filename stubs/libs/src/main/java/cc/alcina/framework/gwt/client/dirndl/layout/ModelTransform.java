// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.layout;

import java.util.function.Function;

/**
 * Turns a model into the model that is rendered in its place. A
 * context-sensitive transform is first given the layout node it works in.
 */
public interface ModelTransform<A, B> extends Function<A, B> {
	public abstract static class AbstractContextSensitiveModelTransform<A, B>
			implements ContextSensitiveTransform<A, B> {
		protected DirectedLayout.Node node;

		@Override
		public AbstractContextSensitiveModelTransform<A, B>
				withContextNode(DirectedLayout.Node node) {
			this.node = node;
			return this;
		}
	}

	public interface ContextSensitiveTransform<A, B>
			extends ModelTransform<A, B> {
		ContextSensitiveTransform<A, B>
				withContextNode(DirectedLayout.Node node);
	}
}
