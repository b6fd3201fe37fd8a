/*
 * Declares the named hardware-configuration states as constants, each built with a key equal to
 * its field name. The constants fall into groups by name prefix: hardware check, VCOM check,
 * firmware check and update, and combined firmware and SD check. Further groups cover proposed and
 * current configuration retrieval, the sensor SD check, and final completion, failure, reapply and
 * calibration states. Each instance keeps its own copy of the key, readable through getLocalKey.
 * The constructor is public, so code outside this class can create further states.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.logic.ExtensibleEnum;

/**
 * 
 * Configuration states and transitions between the states.
 *  
 */
public class ConfigurationState extends ExtensibleEnum {
	public static final ConfigurationState HW_CHECK_REQUIRED                     = new ConfigurationState( "HW_CHECK_REQUIRED" );
	public static final ConfigurationState HW_CHECK_COMPLETED                    = new ConfigurationState( "HW_CHECK_COMPLETED" );
	public static final ConfigurationState HW_CHECK_COMPLETED_END                = new ConfigurationState( "HW_CHECK_COMPLETED_END" );
	public static final ConfigurationState HW_CHECK_FAILED                       = new ConfigurationState( "HW_CHECK_FAILED" );
	public static final ConfigurationState HW_CONFIGURATION_REQUIRED             = new ConfigurationState( "HW_CONFIGURATION_REQUIRED" );

	public static final ConfigurationState VCOM_CHECK                            = new ConfigurationState( "VCOM_CHECK" );
	public static final ConfigurationState VCOM_TO_USB_REQUIRED                  = new ConfigurationState( "VCOM_TO_USB_REQUIRED" );
	public static final ConfigurationState VCOM_CHECK_COMPLETED                  = new ConfigurationState( "VCOM_CHECK_COMPLETED" );

	public static final ConfigurationState FIRMWARE_CHECK_REQUIRED               = new ConfigurationState( "FIRMWARE_CHECK_REQUIRED" );
	public static final ConfigurationState FIRMWARE_CHECK_COMPLETED              = new ConfigurationState( "FIRMWARE_CHECK_COMPLETED" );
	public static final ConfigurationState FIRMWARE_UPDATE_REQUIRED              = new ConfigurationState( "FIRMWARE_UPDATE_REQUIRED" );
	/**
	 * This is a different object from the ConfigurationSignal constant with the same key, because
	 * the two belong to different classes.
	 */
	public static final ConfigurationState FIRMWARE_UPDATE_FAILED                = new ConfigurationState( "FIRMWARE_UPDATE_FAILED" );
	public static final ConfigurationState FIRMWARE_CHECK_COMPLETED_END          = new ConfigurationState( "FIRMWARE_CHECK_COMPLETED_END" );

	public static final ConfigurationState FIRMWARE_AND_SD_CHECK_REQUIRED        = new ConfigurationState( "FIRMWARE_AND_SD_CHECK_REQUIRED" );
	public static final ConfigurationState FIRMWARE_AND_SD_CHECK_END             = new ConfigurationState( "FIRMWARE_AND_SD_CHECK_END" );

	public static final ConfigurationState HW_GET_PROPOSED_SYSTEM_CONFIG         = new ConfigurationState( "HW_GET_PROPOSED_SYSTEM_CONFIG" );
	public static final ConfigurationState HW_PROPOSED_SYSTEM_CONFIG_COMPLETE    = new ConfigurationState( "HW_PROPOSED_SYSTEM_CONFIG_COMPLETE" );
	public static final ConfigurationState GET_CURRENT_CONFIGURATION             = new ConfigurationState( "GET_CURRENT_CONFIGURATION" );
	public static final ConfigurationState GET_CURRENT_CONFIGURATION_COMPLETE    = new ConfigurationState( "GET_CURRENT_CONFIGURATION_COMPLETE" );

	public static final ConfigurationState SENSOR_SD_CHECK                       = new ConfigurationState( "SENSOR_SD_CHECK" );
	public static final ConfigurationState SENSOR_SD_CLEAR_REQUIRED              = new ConfigurationState( "SENSOR_SD_CLEAR_REQUIRED" );
	public static final ConfigurationState SENSOR_SD_CHECK_COMPLETED             = new ConfigurationState( "SENSOR_SD_CHECK_COMPLETED" );

	public static final ConfigurationState SENSORS_CONFIGURED                    = new ConfigurationState( "SENSORS_CONFIGURED" );

	public static final ConfigurationState HW_CONFIGURATION_COMPLETED            = new ConfigurationState( "HW_CONFIGURATION_COMPLETED" );
	public static final ConfigurationState HW_CONFIGURATION_FAILED               = new ConfigurationState( "HW_CONFIGURATION_FAILED" );

	public static final ConfigurationState HW_REAPPLY_CONFIGURATION_REQUIRED     = new ConfigurationState( "HW_REAPPLY_CONFIGURATION_REQUIRED" );
	public static final ConfigurationState CALIBRATION_REQUIRED                  = new ConfigurationState( "CALIBRATION_REQUIRED" );

	/**
	 * Copy of the key handed to the superclass constructor; it is set once in the constructor and
	 * never changed here.
	 */
	private String localKey;

	/**
	 * Passes the key to the superclass and also stores it in localKey. getLocalKey then returns
	 * exactly the string given here, for example "VCOM_CHECK" for VCOM_CHECK.
	 */
	public ConfigurationState(String key) {
		super( key );
		this.localKey = key;
	}

	/**
	 * Returns the key stored at construction. For every constant in this class, that is the same
	 * text as the constant's field name.
	 */
	public String getLocalKey() {
		return this.localKey;
	}

}
