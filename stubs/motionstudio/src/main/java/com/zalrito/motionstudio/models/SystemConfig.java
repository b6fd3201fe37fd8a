// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named hardware set-up; one of them may be the active one.
 */
public class SystemConfig {
	private static final Map<String, SystemConfig> configs = new ConcurrentHashMap<>();

	private static volatile String activeConfigName;

	public static void clearActiveConfig() {
		activeConfigName = null;
	}

	public static SystemConfig getActiveConfig() {
		return activeConfigName == null ? null : configs.get(activeConfigName);
	}

	/**
	 * The set-up of this name (a new, empty one the first time).
	 */
	public static SystemConfig getByName(String name) {
		return configs.computeIfAbsent(name, SystemConfig::new);
	}

	public static void setActiveConfig(String name) {
		getByName(name);
		activeConfigName = name;
	}

	private final String name;

	public SystemConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
