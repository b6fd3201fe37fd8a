// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util;

/**
 * Where the shared code is running and which options are on. Each flag is
 * set by the application (the setters) or, until then, read from the system
 * property "com.zalrito.appContext.<name>" (e.g.
 * -Dcom.zalrito.appContext.rcp=true); unset means false.
 */
public class AppContext {
	private static volatile Boolean associatedWithMobilityExchange;

	private static volatile Boolean asyncHardware;

	private static volatile Boolean metricRegistryTest;

	private static volatile Boolean moveoExplorer;

	private static volatile Boolean rcp;

	private static volatile Boolean server;

	/**
	 * True when this desktop install is linked to a Mobility Exchange server.
	 */
	public static boolean isAssociatedWithMobilityExchange() {
		return value(associatedWithMobilityExchange,
				"associatedWithMobilityExchange");
	}

	public static boolean isAsyncHardware() {
		return value(asyncHardware, "asyncHardware");
	}

	public static boolean isMetricRegistryTest() {
		return value(metricRegistryTest, "metricRegistryTest");
	}

	public static boolean isMoveoExplorer() {
		return value(moveoExplorer, "moveoExplorer");
	}

	/**
	 * True in the desktop (Eclipse RCP) application.
	 */
	public static boolean isRcp() {
		return value(rcp, "rcp");
	}

	/**
	 * True on the exchange server.
	 */
	public static boolean isServer() {
		return value(server, "server");
	}

	public static void setAssociatedWithMobilityExchange(boolean value) {
		associatedWithMobilityExchange = value;
	}

	public static void setAsyncHardware(boolean value) {
		asyncHardware = value;
	}

	public static void setMetricRegistryTest(boolean value) {
		metricRegistryTest = value;
	}

	public static void setMoveoExplorer(boolean value) {
		moveoExplorer = value;
	}

	public static void setRcp(boolean value) {
		rcp = value;
	}

	public static void setServer(boolean value) {
		server = value;
	}

	private static boolean value(Boolean value, String name) {
		if (value != null) {
			return value;
		}
		return Boolean.getBoolean("com.zalrito.appContext." + name);
	}
}
