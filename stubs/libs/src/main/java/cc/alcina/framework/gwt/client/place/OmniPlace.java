// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.place;

/**
 * A place that can be offered in the omnibox (quick navigation) under a
 * display string.
 */
public interface OmniPlace {
	String getOmniString();
}
