// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * Locator of an entity (class, id, local id), used for its text form.
 */
public class HiliLocator extends EntityLocator {
	private static final long serialVersionUID = 1L;

	public HiliLocator() {
	}

	public HiliLocator(Class<? extends Entity> clazz, long id, long localId) {
		super(clazz, id, localId);
	}

	public HiliLocator(Entity entity) {
		super(entity.entityClass(), entity.getId(), entity.getLocalId());
	}
}
