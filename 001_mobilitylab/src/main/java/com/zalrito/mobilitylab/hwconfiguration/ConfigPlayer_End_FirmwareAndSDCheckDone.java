/*
 * Endpoint player registered for FIRMWARE_AND_SD_CHECK_END. It adds no run override and keeps
 * EndpointPlayer's inherited behaviour.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_End_FirmwareAndSDCheckDone extends
		EndpointPlayer<ConfigurationState> implements ConfigurationPlayer {

	public ConfigPlayer_End_FirmwareAndSDCheckDone() {
		super(ConfigurationState.FIRMWARE_AND_SD_CHECK_END);
	}

}
