// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server/application settings, keyed "SimpleClassName.key". Values come from texts in properties
 * format registered with properties.register(), overridden by a JVM system property of the same
 * key. get(key) without a class uses the calling class.
 */
public class Configuration {
	public static final ConfigurationProperties properties = new ConfigurationProperties();

	public static String get(String key) {
		return get(callerClass(), key);
	}

	public static String get(Class<?> clazz, String key) {
		return properties.get(clazz.getSimpleName() + "." + key);
	}

	public static boolean is(String key) {
		return is(callerClass(), key);
	}

	public static boolean is(Class<?> clazz, String key) {
		return Boolean.parseBoolean(get(clazz, key));
	}

	private static Class<?> callerClass() {
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
						.filter(c -> c != Configuration.class).findFirst()
						.orElse(Configuration.class));
	}

	public static class ConfigurationProperties {
		private final Map<String, String> values = new ConcurrentHashMap<>();

		public String get(String key) {
			String systemValue = System.getProperty(key);
			return systemValue != null ? systemValue : values.get(key);
		}

		/**
		 * Adds (replacing same keys) the settings of a text in java.util.Properties format.
		 */
		public void register(String propertiesText) {
			Properties parsed = new Properties();
			try {
				parsed.load(new StringReader(propertiesText));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			parsed.forEach((k, v) -> values.put(k.toString(), v.toString()));
		}

		/**
		 * The registered settings whose keys start with the prefix (key without
		 * the prefix to value).
		 */
		public Map<String, String> keysWithPrefix(String prefix) {
			Map<String, String> result = new java.util.TreeMap<>();
			values.forEach((k, v) -> {
				if (k.startsWith(prefix)) {
					result.put(k.substring(prefix.length()), v);
				}
			});
			return result;
		}

		public void set(String key, String value) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}
	}
}
