/*
 * Endpoint player for HW_CONFIGURATION_COMPLETED, the state ConfigPlayer_ConfigHardware reports.
 * It keeps EndpointPlayer's inherited run behaviour.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_End_ConfigDone extends
		EndpointPlayer<ConfigurationState> implements ConfigurationPlayer {

	public ConfigPlayer_End_ConfigDone() {
		super(ConfigurationState.HW_CONFIGURATION_COMPLETED);
	}

}
