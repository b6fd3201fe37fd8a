/*
 * Endpoint player for CALIBRATION_REQUIRED. It registers as a configuration player and its empty
 * run() does no work when that state is reached.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_End_CalibrationRequired extends
		EndpointPlayer<ConfigurationState> implements ConfigurationPlayer {

	public ConfigPlayer_End_CalibrationRequired() {
		super(ConfigurationState.CALIBRATION_REQUIRED);
	}

	@Override
	public void run() {
		// no-op: just ends the config consort
	}
}
