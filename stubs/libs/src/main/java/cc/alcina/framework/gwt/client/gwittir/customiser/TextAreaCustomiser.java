// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Edits text in a multi-line text area.
 */
public class TextAreaCustomiser implements Customiser {
	public static final String LINES = "lines";

	public static final String WIDTH = "width";
}
