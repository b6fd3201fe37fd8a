// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform.spi;

import java.util.Collection;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;

/**
 * The in-memory set of domain objects, by class and by id / local id.
 */
public interface ObjectStore {
	boolean contains(Entity entity);

	/**
	 * Forgets the object.
	 */
	void deregister(Entity entity);

	<T> Collection<T> getCollection(Class<T> clazz);

	/**
	 * The object of the class with the id (if non-zero) or else the local id
	 * (if non-zero); null if there is none.
	 */
	<T extends Entity> T getObject(Class<? extends T> clazz, long id,
			long localId);

	/**
	 * The object the locator names, or null.
	 */
	default <T extends Entity> T getObject(EntityLocator locator) {
		return getObject((Class<T>) locator.getClazz(), locator.getId(),
				locator.getLocalId());
	}

	/**
	 * Holds the object (under its id and local id, whichever are set).
	 */
	void mapObject(Entity entity);

	/**
	 * Forgets all objects.
	 */
	void clear();

	/**
	 * Re-indexes the object after its id changed (e.g. it was persisted).
	 */
	void changeMapping(Entity entity, long oldId, long oldLocalId);
}
