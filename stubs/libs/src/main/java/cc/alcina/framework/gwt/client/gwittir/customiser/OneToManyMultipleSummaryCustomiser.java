// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows a one-to-many collection as a summary of several children.
 */
public class OneToManyMultipleSummaryCustomiser implements Customiser {
}
