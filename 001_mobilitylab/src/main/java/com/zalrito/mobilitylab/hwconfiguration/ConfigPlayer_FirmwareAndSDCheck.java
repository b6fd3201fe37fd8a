/*
 * Ends the combined firmware and sensor SD check by playing FIRMWARE_AND_SD_CHECK_END, but only
 * once the run asked for that check and both the firmware check and the SD check have completed.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_FirmwareAndSDCheck extends Player.RunnablePlayer implements ConfigurationPlayer{

	public ConfigPlayer_FirmwareAndSDCheck() {
		addRequires(ConfigurationState.FIRMWARE_AND_SD_CHECK_REQUIRED);
		addRequires(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		addRequires(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);
		addProvides(ConfigurationState.FIRMWARE_AND_SD_CHECK_END);	
	}

	@Override
	public void run() {
		wasPlayed(ConfigurationState.FIRMWARE_AND_SD_CHECK_END);
	}

}
