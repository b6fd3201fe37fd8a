/*
 * Endpoint player registered for FIRMWARE_CHECK_COMPLETED_END. Its run() is empty, so reaching
 * that state triggers no extra work.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_End_FirmwareCheckDone extends
		EndpointPlayer<ConfigurationState> implements ConfigurationPlayer {

	public ConfigPlayer_End_FirmwareCheckDone() {
		super(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
	}
	
	@Override
	public void run() {
	}

}
