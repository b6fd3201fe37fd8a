// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Edits a FileData property with a file picker; ACCEPT_FILTER names the
 * content types offered.
 */
public class FileSelectorCustomiser implements Customiser {
	public static final String ACCEPT_FILTER = "ACCEPT_FILTER";
}
