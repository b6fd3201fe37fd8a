// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.res;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client properties by owner class and key (text values), e.g.
 * (AlcinaProperties.class, "NON_BROWSER") = "true".
 */
public class AlcinaProperties {
	public static final String NON_BROWSER = "NON_BROWSER";

	private static final Map<String, String> properties = new ConcurrentHashMap<>();

	public static String get(Class<?> clazz, String key) {
		return properties.get(clazz.getName() + "." + key);
	}

	public static boolean is(Class<?> clazz, String key) {
		return Boolean.parseBoolean(get(clazz, key));
	}

	public static void put(Class<?> clazz, String key, String value) {
		properties.put(clazz.getName() + "." + key, value);
	}
}
