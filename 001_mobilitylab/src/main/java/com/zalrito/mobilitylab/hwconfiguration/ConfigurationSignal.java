/*
 * Defines named operator signals that code handling automated hardware configuration can raise or
 * test. Each constant's key is the same text as its field name.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.logic.ExtensibleEnum;

/**
 * 
 * Various operator based actions that can affect automated hardware
 * configuration
 * 
 */
public class ConfigurationSignal extends ExtensibleEnum {
    public static final ConfigurationSignal CANCEL_HW_CONFIGURATION      = new ConfigurationSignal( "CANCEL_HW_CONFIGURATION" );
    public static final ConfigurationSignal FIRMWARE_UPDATE_FAILED       = new ConfigurationSignal( "FIRMWARE_UPDATE_FAILED" );

	public ConfigurationSignal(String key) {
		super(key);
	}

}
