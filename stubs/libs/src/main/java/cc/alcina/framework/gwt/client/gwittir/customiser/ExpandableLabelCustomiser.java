// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows long text as a shortened label that expands on request.
 */
public class ExpandableLabelCustomiser implements Customiser {
	public static final String SHOW_AS_POPUP = "SHOW_AS_POPUP";

	public static final String FORCE_COLUMN_WIDTH = "forceColumnWidth";

	public static final String MAX_LABEL_WIDTH = "maxLabelWidth";

	public static final String SHOW_NEWLINES_AS_BREAKS = "showNewlinesAsBreaks";
}
