// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Edits a collection property as a selection list.
 */
public class ListCustomiser implements Customiser {
	public static final String MAX_SELECTED_ITEMS = "maxSelectedItems";

	public static final String FILTER_CLASS = "filterClass";
}
