package com.zalrito.mobilitylab.hwconfiguration;

/**
 * What a {@link ConfigurationConsort} run is doing
 */
public enum ConfigurationConsortType {
	/**
	 * Only HW_CHECK makes ConfigPlayer_HardwareCheck end the run after the hardware check.
	 */
	HW_CHECK, CONFIGURE_HW, REAPPLY_CONFIGURATION, 
	STANDALONE_FIRMWARE_CHECK, STANDALONE_FIRMWARE_AND_SD_CHECK, LOGGING_CONFIGURE_HW;
}
