// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.action;

import com.google.gwt.place.shared.Place;

/**
 * An action performed by going to a place.
 */
public interface PlaceAction {
	Place getTargetPlace();
}
