// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir.customiser;

/**
 * Shows a date as an ISO date linked to the place of the object.
 */
public class ISODatePlaceCustomiser implements Customiser {
}
