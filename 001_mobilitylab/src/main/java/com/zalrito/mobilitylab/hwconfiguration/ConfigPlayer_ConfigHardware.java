/*
 * Pass-through step: once SENSORS_CONFIGURED is reached, run() does no hardware work and at once
 * reports HW_CONFIGURATION_COMPLETED, the state that ConfigPlayer_End_ConfigDone ends on.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_ConfigHardware extends Player.RunnablePlayer
implements ConfigurationPlayer {
	public ConfigPlayer_ConfigHardware() {
		addRequires(ConfigurationState.SENSORS_CONFIGURED);
		addProvides(ConfigurationState.HW_CONFIGURATION_COMPLETED);
	}
	

	@Override
	public void run() {
		
		wasPlayed(ConfigurationState.HW_CONFIGURATION_COMPLETED);
	}

	
}
