/*
 * Style types for search results: outer constants for the block, its head and a result, with
 * nested enums for each one's parts.
 */
package com.zalrito.mobilitylab.cs.ui.styles;

import cc.alcina.framework.gwt.client.dirndl.StyleType;

public enum MxStylesSearchResults implements StyleType {

	SEARCH_RESULTS, HEAD, RESULT;

	public static enum MxStylesSearchResultsHead implements StyleType {
		TITLE, SUBTITLE;
	}

	public static enum MxStylesSearchResultsResult implements StyleType {
		TITLE, SUBTITLE, EXTRACT;
	}

}
