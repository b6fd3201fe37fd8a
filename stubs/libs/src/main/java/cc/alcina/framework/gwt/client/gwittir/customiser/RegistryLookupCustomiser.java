// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Chooses the customiser registered for a marker class (parameter marker-class).
 */
public class RegistryLookupCustomiser implements Customiser {
	public static final String MARKER_CLASS = "marker-class";
}
