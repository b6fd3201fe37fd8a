/*
 * Two string keys, each holding its own field name as its value.
 */
package com.zalrito.mobilitylab.cs.constants;

public class MobilityLabConstants {
	public static final String CLIENT_MX_ADMIN = "CLIENT_MX_ADMIN";

	public static final String HEADER_CLIENT_ML = "HEADER_CLIENT_ML";
}
