// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

/**
 * String helpers.
 */
public class StringUtil {
	/**
	 * Replaces each character that is not allowed in a file name on Windows,
	 * macOS or Linux (\ / : * ? " < > | and control characters) with '_'
	 * and trims surrounding whitespace; "a/b: c?" gives "a_b_ c_". Null gives
	 * null. Other characters (spaces, '%', non-ASCII letters) are kept.
	 */
	public static String makeStringFilenameSafe(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(string.length());
		for (int idx = 0; idx < string.length(); idx++) {
			char c = string.charAt(idx);
			if (c < 0x20 || c == 0x7f || "\\/:*?\"<>|".indexOf(c) >= 0) {
				builder.append('_');
			} else {
				builder.append(c);
			}
		}
		return builder.toString().trim();
	}

	/**
	 * The index of value in array, or -1 if it is not there (or either is
	 * null).
	 */
	/**
	 * The strings joined with the separator between them.
	 */
	public static String join(java.util.List<String> strings, String separator) {
		return String.join(separator, strings);
	}

	public static int findIndex(String[] array, String value) {
		if (array == null || value == null) {
			return -1;
		}
		for (int idx = 0; idx < array.length; idx++) {
			if (value.equals(array[idx])) {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * The throwable's stack trace as printStackTrace writes it.
	 */
	public static String getStackTraceAsString(Throwable throwable) {
		java.io.StringWriter writer = new java.io.StringWriter();
		throwable.printStackTrace(new java.io.PrintWriter(writer));
		return writer.toString();
	}
}
