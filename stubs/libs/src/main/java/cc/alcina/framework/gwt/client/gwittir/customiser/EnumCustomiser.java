// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Edits a value chosen from the constants of an enum (parameter enum-class).
 */
public class EnumCustomiser implements Customiser {
	public static final String ENUM_CLASS = "enum-class";

	public static final String MULTIPLE = "multiple";

	public static final String WITH_NULL = "with-null";

	public static final String VISIBLE_ITEM_COUNT = "VISIBLE_ITEM_COUNT";
}
