/*
 * Static debugging switches for license checks, false or null by default.
 */
package com.zalrito.mobilitylab.license;

public class LicenseCheckDebug {
	static String deviceId = null;
	public static boolean forceInitialReload=false;
	public static boolean noWaitForConnectionUI = false;
	public static boolean testUpdate=false;
}
