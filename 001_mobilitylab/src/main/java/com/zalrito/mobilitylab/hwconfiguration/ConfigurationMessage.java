/*
 * Pairs a severity with text for the UI. Players create these through the three factory methods
 * and add them to ConfigurationModel, whose hasErrorMessage looks only for the ERROR type.
 */
package com.zalrito.mobilitylab.hwconfiguration;

/**
 * Messages that are passed up to the UI
 */
public class ConfigurationMessage {
	public static enum ConfigurationMessageType {
		INFO, WARNING, ERROR
	}

	/**
	 * The shown players use this one for every failure they report.
	 */
	public static ConfigurationMessage configErrorMsg(String message) {
		return new ConfigurationMessage(ConfigurationMessageType.ERROR,
				message);
	}

	public static ConfigurationMessage configInfoMsg(String message) {
		return new ConfigurationMessage(ConfigurationMessageType.INFO, message);
	}

	public static ConfigurationMessage configWarningMsg(String message) {
		return new ConfigurationMessage(ConfigurationMessageType.WARNING,
				message);
	}

	private ConfigurationMessageType type;
	private String message;

	/**
	 * The no-argument form starts as INFO with an empty message.
	 */
	public ConfigurationMessage() {
		setType(ConfigurationMessageType.INFO);
		setMessage("");
	}

	public ConfigurationMessage(ConfigurationMessageType type, String message) {
		setType(type);
		setMessage(message);
	}

	public String getMessage() {
		return message;
	}

	public ConfigurationMessageType getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(ConfigurationMessageType type) {
		this.type = type;
	}
}
