// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.place;

import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;

/**
 * A place for a named category (e.g. one of the admin client's data
 * tables); its action is what the user must be permitted to see it (a view
 * action unless set).
 */
public class CategoryNamePlace extends BasePlace {
	public String nodeName;

	private PermissibleAction action;

	public PermissibleAction ensureAction() {
		if (action == null) {
			action = new ViewAction();
		}
		return action;
	}

	public void setAction(PermissibleAction action) {
		this.action = action;
	}

	@Override
	public String toNameString() {
		return nodeName;
	}

	public static class CategoryNamePlaceTokenizer
			extends BasePlaceTokenizer<CategoryNamePlace> {
		@Override
		protected CategoryNamePlace getPlace0(String token) {
			CategoryNamePlace place = new CategoryNamePlace();
			place.nodeName = parts.length > 1 ? parts[1] : null;
			return place;
		}

		@Override
		protected void getToken0(CategoryNamePlace place) {
			addTokenPart(place.nodeName);
		}
	}
}
