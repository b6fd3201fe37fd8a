// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows the value of another property (parameter aliasField) in place of the annotated one.
 */
public class AliasCustomiser implements Customiser {
	public static final String ALIAS_FIELD = "aliasField";
}
