/*
 * Site-wide fixed values: a version string, a domain, a download path, a non-place anchor prefix
 * and a fixed list of domains.
 */
package com.zalrito.mobilitylab.cs.constants;

public class MobilityLabSiteConstants {
	public static final String VERSION = "3.2.0";

	public static final String DOMAIN = "site.example";

	public static final String DOWNLOAD_URL = "/downloadServlet.do";

	public static final String NON_PLACE_ANCHOR_PREFIX = "non/";

	public static final String GSSO_DOMAINS[] = { "corp-one.example",
			"corp-two.example", "alcina.cc" };
}
