// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.place;

import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

/**
 * Tokens of entity places: the prefix, then the entity id, then the action
 * if it is not VIEW ("study/12/EDIT").
 */
public abstract class EntityPlaceTokenizer<E extends Entity, SD extends EntitySearchDefinition, P extends EntityPlace<SD>>
		extends BindablePlaceTokenizer<E, SD, P> {
	@Override
	protected P getPlace0(String token) {
		P place = super.getPlace0(token);
		if (parts.length > 2) {
			EntityAction action = enumValue(EntityAction.class, parts[2]);
			if (action != null) {
				place.action = action;
			}
		}
		return place;
	}

	@Override
	protected void getToken0(P place) {
		super.getToken0(place);
		if (place.action != EntityAction.VIEW) {
			if (place.id == 0) {
				addTokenPart(0);
			}
			addTokenPart(place.action);
		}
	}
}
