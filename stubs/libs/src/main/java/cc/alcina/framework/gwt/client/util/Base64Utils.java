// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.util;

import java.util.Base64;

/**
 * Base64 text to and from bytes, standard alphabet with padding. Decoding also
 * accepts the URL-safe alphabet ('-' and '_') and missing padding; text that
 * is not Base64 throws IllegalArgumentException.
 */
public class Base64Utils {
	public static byte[] fromBase64(String data) {
		if (data == null) {
			return null;
		}
		String text = data.trim();
		if (text.indexOf('-') >= 0 || text.indexOf('_') >= 0) {
			return Base64.getUrlDecoder().decode(text);
		}
		return Base64.getDecoder().decode(text);
	}

	public static String toBase64(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(data);
	}
}
