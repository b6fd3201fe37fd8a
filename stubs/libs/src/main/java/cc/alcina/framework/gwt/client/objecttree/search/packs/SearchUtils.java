// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search.packs;

import java.util.Collection;

/**
 * Text matching for criterion handlers.
 */
public class SearchUtils {
	/**
	 * Whether any of the strings contains the text, ignoring case (null
	 * strings are skipped; a null or empty text matches).
	 */
	public static boolean containsIgnoreCase(String text, String... strings) {
		if (text == null || text.isEmpty()) {
			return true;
		}
		String lowerText = text.toLowerCase();
		for (String string : strings) {
			if (string != null && string.toLowerCase().contains(lowerText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether any of the strings contains the text, ignoring case.
	 */
	public static boolean containsIgnoreCase(String text,
			Collection<String> strings) {
		return containsIgnoreCase(text,
				strings == null ? new String[0] : strings.toArray(new String[0]));
	}
}
