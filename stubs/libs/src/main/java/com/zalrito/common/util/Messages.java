// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translated texts from the resource bundle com.zalrito.common.util.messages
 * (messages*.properties beside this class). A key with no text gives "!key!",
 * so missing entries show up in the UI instead of failing.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.zalrito.common.util.messages";

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private Messages() {
	}
}
