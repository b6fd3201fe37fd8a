// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.logic;

import java.util.Map;

import cc.alcina.framework.entity.Configuration;

/**
 * Sets log levels of log4j loggers (log4j is the host's logging; it is
 * reached by reflection, so that this class also loads where log4j is
 * absent - the levels are then not set). setLogLevelsFromCustomProperties
 * applies the settings registered with Configuration under keys
 * EntityLayerLogging.level.&lt;logger name&gt; = &lt;level name&gt;.
 */
public class EntityLayerLogging {
	public static final String LEVEL_KEY_PREFIX = "EntityLayerLogging.level.";

	/**
	 * Sets the level (an org.apache.log4j.Level) of the class's logger.
	 */
	public static void setLevel(Class<?> clazz, Object level) {
		setLevel(clazz.getName(), level);
	}

	/**
	 * Sets the level (an org.apache.log4j.Level, or its name) of the named
	 * logger.
	 */
	public static void setLevel(String loggerName, Object level) {
		try {
			ClassLoader loader = EntityLayerLogging.class.getClassLoader();
			Class<?> loggerClass = Class.forName("org.apache.log4j.Logger", true,
					loader);
			Class<?> levelClass = Class.forName("org.apache.log4j.Level", true,
					loader);
			Object levelObject = levelClass.isInstance(level) ? level
					: levelClass.getMethod("toLevel", String.class).invoke(null,
							level.toString());
			Object logger = loggerClass.getMethod("getLogger", String.class)
					.invoke(null, loggerName);
			loggerClass.getMethod("setLevel", levelClass).invoke(logger,
					levelObject);
		} catch (ClassNotFoundException e) {
			// no log4j here: nothing to set
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setLogLevelsFromCustomProperties() {
		Map<String, String> levels = Configuration.properties
				.keysWithPrefix(LEVEL_KEY_PREFIX);
		levels.forEach((logger, level) -> setLevel(logger, level.trim()));
	}
}
