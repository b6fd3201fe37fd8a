// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

import java.io.Serializable;

/**
 * Data objects attached to entities (not entities themselves).
 */
public class EntityDataObject {
	/**
	 * Summary of a derived one-to-many relation of an entity: the name of the
	 * entity method that provides the related objects, their class, and the
	 * size and last-modified values last computed for them.
	 */
	public static class OneToManyMultipleSummary implements Serializable {
		private static final long serialVersionUID = 1L;

		private String collectionAccessorMethodName;

		private String entityClassName;

		private int size;

		private long lastModified;

		public OneToManyMultipleSummary() {
		}

		public OneToManyMultipleSummary(String collectionAccessorMethodName,
				Class<? extends Entity> entityClass) {
			this.collectionAccessorMethodName = collectionAccessorMethodName;
			this.entityClassName = entityClass.getName();
		}

		/**
		 * Calls the accessor method on the owner and returns (and counts)
		 * the related objects.
		 */
		public java.util.Collection<? extends Entity> provideCollection(
				Entity owner) {
			try {
				java.lang.reflect.Method method = owner.getClass()
						.getMethod(collectionAccessorMethodName);
				java.util.Collection<? extends Entity> collection = (java.util.Collection<? extends Entity>) method
						.invoke(owner);
				size = collection == null ? 0 : collection.size();
				return collection;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String getCollectionAccessorMethodName() {
			return this.collectionAccessorMethodName;
		}

		public String getEntityClassName() {
			return this.entityClassName;
		}

		public long getLastModified() {
			return this.lastModified;
		}

		public int getSize() {
			return this.size;
		}

		public void setCollectionAccessorMethodName(
				String collectionAccessorMethodName) {
			this.collectionAccessorMethodName = collectionAccessorMethodName;
		}

		public void setEntityClassName(String entityClassName) {
			this.entityClassName = entityClassName;
		}

		public void setLastModified(long lastModified) {
			this.lastModified = lastModified;
		}

		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public String toString() {
			return collectionAccessorMethodName + " (" + entityClassName
					+ "): " + size;
		}
	}
}
