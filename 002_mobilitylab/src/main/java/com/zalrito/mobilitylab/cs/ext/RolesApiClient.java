/*
 * Builds a roles URL on the current page's origin, constrained to one study by its uuid.
 */
package com.zalrito.mobilitylab.cs.ext;

import cc.alcina.framework.common.client.util.UrlBuilder;

import com.google.gwt.user.client.Window;

public class RolesApiClient {
	public static final String CONSTRAINT_TYPE = "constraintType";
	public static final String CONSTRAINT_VALUE = "constraintValue";

	public static String getRolesUrl(String studyUuid) {
		UrlBuilder builder = new UrlBuilder();
		// The regex keeps only the scheme and authority of the page address; without an http or
		// https prefix the host becomes empty.
		builder.host(Window.Location.getHref().replaceFirst("(https?://[^/]+)?(/|$).*", "$1"));
		builder.path("/api/users/roles");
		builder.qsParam(CONSTRAINT_TYPE, "study");
		builder.qsParam(CONSTRAINT_VALUE, studyUuid);
		return builder.build();
	}
}
