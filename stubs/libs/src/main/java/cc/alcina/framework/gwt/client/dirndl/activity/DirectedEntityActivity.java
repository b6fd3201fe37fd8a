// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.activity;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.gwt.client.entity.place.EntityPlace;

/**
 * Shows one entity (of an entity place).
 */
public class DirectedEntityActivity<P extends EntityPlace, E extends Entity>
		extends DirectedActivity<P> {
	private E entity;

	public E getEntity() {
		return this.entity;
	}

	public void setEntity(E entity) {
		this.entity = entity;
	}
}
