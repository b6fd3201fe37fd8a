/*
 * Holds the single, lazily created manager that starts configuration consorts and keeps the most
 * recent one.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.entity.logic.EntityLayerLogging;

import org.apache.log4j.Level;

public class ConfigurationManager {
	private static ConfigurationManager instance;

	public static synchronized ConfigurationManager get() {
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;
	}

	boolean registeredLogger = false;

	ConfigurationConsort consort;

	ConfigurationManager() {
	}

	public ConfigurationConsort getConsort() {
		return consort;
	}

	/**
	 * Each call replaces the stored consort with a new one; the DEBUG log level is set only on the
	 * first call.
	 */
	public void startConfigurationConsort(ConfigurationConsortType type) {
		if (!registeredLogger) {
			EntityLayerLogging.setLevel(ConfigurationConsort.class,
					Level.DEBUG);
			registeredLogger = true;
		}
		consort = new ConfigurationConsort(type);
		consort.start();
	}
}
