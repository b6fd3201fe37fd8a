// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

/**
 * Null-safe helpers on entities.
 */
public class EntityHelper {
	/**
	 * The entity's id, or null for a null entity.
	 */
	public static Long getIdOrNull(HasId entity) {
		return entity == null ? null : entity.getId();
	}

	/**
	 * The entities by id (in the collection's order; a later entity with the
	 * same id replaces an earlier one).
	 */
	/**
	 * The ids of the entities, in their order.
	 */
	public static java.util.Set<Long> toIdSet(
			java.util.Collection<? extends HasId> entities) {
		java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
		for (HasId entity : entities) {
			ids.add(entity.getId());
		}
		return ids;
	}

	public static <T extends HasId> java.util.Map<Long, T> toIdMap(java.util.Collection<T> entities) {
		java.util.Map<Long, T> result = new java.util.LinkedHashMap<>();
		for (T entity : entities) {
			result.put(entity.getId(), entity);
		}
		return result;
	}
}
