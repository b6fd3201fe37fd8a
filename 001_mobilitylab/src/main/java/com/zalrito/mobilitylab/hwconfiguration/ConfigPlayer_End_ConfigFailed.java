/*
 * Endpoint player for HW_CONFIGURATION_FAILED, the state every failure path in these players
 * reports. Its run() does nothing.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_End_ConfigFailed extends
		EndpointPlayer<ConfigurationState> implements ConfigurationPlayer {

	public ConfigPlayer_End_ConfigFailed() {
		super(ConfigurationState.HW_CONFIGURATION_FAILED);
	}

	@Override
	public void run() {
	}
	
}
