// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.place;

import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.gwt.client.place.BindablePlace;

/**
 * A place for entities of one class: their search results, or one entity
 * (by id) viewed, edited or created.
 */
public abstract class EntityPlace<SD extends EntitySearchDefinition>
		extends BindablePlace<SD> {
	public EntityAction action = EntityAction.VIEW;

	public EntityAction getAction() {
		return this.action;
	}

	public void setAction(EntityAction action) {
		this.action = action;
	}
}
