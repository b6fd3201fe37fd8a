// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows the value as a link to the place (page) of the object.
 */
public class ModelPlaceCustomiser implements Customiser {
}
