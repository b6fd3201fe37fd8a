package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.gwt.client.gwittir.customiser.Customiser;

/**
 * Shows the object id of a DomainTransformEventInfo row as a link to the place of the object it
 * names (the row's objectClassName with that id).
 */
public class DomainTransformEventInfoPlaceCustomiser implements Customiser {
}
