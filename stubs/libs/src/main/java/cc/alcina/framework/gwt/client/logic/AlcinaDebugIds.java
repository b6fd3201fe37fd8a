// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic;

import java.util.Arrays;

/**
 * Debug flags (e.g. "d-simulate-offline"): set in the comma-separated
 * system property alcina.debugIds (or with setFlag).
 */
public class AlcinaDebugIds {
	public static final String PROPERTY = "alcina.debugIds";

	public static boolean hasFlag(String flag) {
		String flags = System.getProperty(PROPERTY, "");
		return Arrays.stream(flags.split(",")).map(String::trim)
				.anyMatch(flag::equals);
	}

	public static void setFlag(String flag) {
		String flags = System.getProperty(PROPERTY, "");
		if (!hasFlag(flag)) {
			System.setProperty(PROPERTY,
					flags.isEmpty() ? flag : flags + "," + flag);
		}
	}
}
