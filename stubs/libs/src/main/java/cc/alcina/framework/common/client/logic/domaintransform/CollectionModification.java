// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import java.util.EventObject;

/**
 * Notice that the set of domain objects of a class changed (objects
 * registered, created or deleted).
 */
public class CollectionModification {
	public static class CollectionModificationEvent extends EventObject {
		private static final long serialVersionUID = 1L;

		private final Class collectionClass;

		private final Object object;

		public CollectionModificationEvent(Object source,
				Class collectionClass, Object object) {
			super(source);
			this.collectionClass = collectionClass;
			this.object = object;
		}

		public Class getCollectionClass() {
			return this.collectionClass;
		}

		/**
		 * The object added or removed, null if several changed.
		 */
		public Object getObject() {
			return this.object;
		}
	}

	@FunctionalInterface
	public interface CollectionModificationListener {
		void collectionModification(CollectionModificationEvent evt);
	}

	public interface CollectionModificationSource {
		void addCollectionModificationListener(
				CollectionModificationListener listener);

		void removeCollectionModificationListener(
				CollectionModificationListener listener);
	}
}
