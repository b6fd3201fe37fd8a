// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Application-level state. Non-production runs (development, tests) are
 * stricter about bad data: callers throw where production only logs. Set by
 * {@link #setNonProduction(boolean)} or the system property
 * "cc.alcina.nonProduction=true"; production is the default.
 */
public class Al {
	private static volatile Boolean nonProduction;

	public static boolean isNonProduction() {
		Boolean value = nonProduction;
		if (value == null) {
			return Boolean.getBoolean("cc.alcina.nonProduction");
		}
		return value;
	}

	public static boolean isProduction() {
		return !isNonProduction();
	}

	public static void setNonProduction(boolean nonProduction) {
		Al.nonProduction = nonProduction;
	}
}
