// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.activity;

import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.place.BasePlace;

/**
 * The model of what is shown for a place.
 */
public class DirectedActivity<P extends BasePlace> extends Model {
	private P place;

	public P getPlace() {
		return this.place;
	}

	public void setPlace(P place) {
		this.place = place;
	}
}
