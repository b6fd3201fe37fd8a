/*
 * Protocol version constants and the header name that carries the version.
 */
package com.zalrito.mobilitylab.cs.rpc.opaldatahub;

public interface OpaldatahubProtocol {
	public static final String PROTOCOL_VERSION_STR = "2.0";

	public static final double VERSION_2_0 = 2.0;

	public static final String HEADER_PROTOCOL_VERSION = "opaldatahub-rpc-protocol-version";

	/**
	 * Parses PROTOCOL_VERSION_STR, giving 2.0, which equals VERSION_2_0.
	 */
	public static double protocolVersionDouble() {
		return Double.parseDouble(PROTOCOL_VERSION_STR);
	}
}
