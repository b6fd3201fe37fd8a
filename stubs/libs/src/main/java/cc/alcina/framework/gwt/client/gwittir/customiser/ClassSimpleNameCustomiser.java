// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows a fully qualified class name as its simple name.
 */
public class ClassSimpleNameCustomiser implements Customiser {
}
