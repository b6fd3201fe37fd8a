package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.swig.apdm_device_status_t;

import java.util.ArrayList;

/**
 * Check the SD card on the existing hardware configuration
 * if used > 90%, signal SENSOR_SD_CLEAR_REQUIRED;
 * else, signal SENSOR_SD_CHECK_COMPLETED
 * @see {@link ConfigPlayer_GetCurrentSystemConfig}
 */
@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_SDCardCheck extends Player.RunnablePlayer implements ConfigurationPlayer {
	

	/**
	 * Constructor
	 */
	public ConfigPlayer_SDCardCheck() {
		this.addRequires(ConfigurationState.SENSOR_SD_CHECK);
		this.addRequires(ConfigurationState.GET_CURRENT_CONFIGURATION_COMPLETE);
		
		this.addProvides(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);
		this.addProvides(ConfigurationState.SENSOR_SD_CLEAR_REQUIRED);
	}

	/**
	 * Checks whether any SD card of the existing hardware is more than 90% full
	 */
	@Override
	public void run() {
		
		// Reads the statuses stored in the "existing hardware" config, hence the requirement on
		// GET_CURRENT_CONFIGURATION_COMPLETE.
		ArrayList<apdm_device_status_t> deviceStatuses = SystemConfig.getByName("existing hardware").getDeviceStatusList();
		
		boolean atLeastOneDriveFull = deviceStatuses.stream().anyMatch(d -> {
			// The cast makes the division floating point. Example: 950 of 1000 MB gives 95.0,
			// which counts as full. Exactly 90% does not count, and an empty status list leads to
			// SENSOR_SD_CHECK_COMPLETED.
			double percentage = ((double)d.getSd_mbytes_used()*100) / d.getSd_mbytes_total();
			if (percentage > 90.00) {
				return true;
			}
			
			return false;
		});
		
		if (atLeastOneDriveFull) {
			// we need to clear this drive
			wasPlayed(ConfigurationState.SENSOR_SD_CLEAR_REQUIRED);
		} else {
			// no need to clear anything, so continue
			wasPlayed(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);
		}
	}
}
