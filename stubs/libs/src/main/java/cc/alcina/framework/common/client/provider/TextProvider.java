// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texts shown in the UI for classes (e.g. their display names). A text not
 * set with putUiObjectText is the default the caller passes.
 */
public class TextProvider {
	public static final String DISPLAY_NAME = "DISPLAY_NAME";

	private static volatile TextProvider instance = new TextProvider();

	public static TextProvider get() {
		return instance;
	}

	public static void register(TextProvider textProvider) {
		instance = textProvider;
	}

	private final Map<String, String> texts = new ConcurrentHashMap<>();

	/**
	 * The label of the object: its toString, or "" for null.
	 */
	public String getLabelText(Object object) {
		return object == null ? "" : object.toString();
	}

	public String getUiObjectText(Class clazz, String key,
			String defaultValue) {
		String text = texts.get(key(clazz, key));
		return text != null ? text : defaultValue;
	}

	public void putUiObjectText(Class clazz, String key, String text) {
		texts.put(key(clazz, key), text);
	}

	private String key(Class clazz, String key) {
		return clazz.getName() + "::" + key;
	}
}
