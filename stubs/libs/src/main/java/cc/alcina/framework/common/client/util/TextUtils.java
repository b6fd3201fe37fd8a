// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

/**
 * Text clean-up.
 */
public class TextUtils {
	/**
	 * Every run of whitespace (including non-breaking spaces) becomes one
	 * space, and leading and trailing whitespace is removed: " a \n\t b "
	 * gives "a b". Null gives null.
	 */
	public static String normalizeWhitespaceAndTrim(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("[\\s\\u00A0]+", " ").trim();
	}
}
