package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * This player has a different meaning based on consort type
 * if not doing HW_CHECK, runs normally;
 * otherwise, it short circuits to end of consort
 */
@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_HardwareCheck extends Player.RunnablePlayer implements ConfigurationPlayer {
	
	/**
	 * Constructor
	 */
	public ConfigPlayer_HardwareCheck() {
		// Needs the current configuration to have been fetched successfully first.
		this.addRequires(ConfigurationState.HW_CHECK_REQUIRED);
		this.addRequires(ConfigurationState.GET_CURRENT_CONFIGURATION_COMPLETE);
		
		this.addProvides(ConfigurationState.HW_CHECK_COMPLETED);
		this.addProvides(ConfigurationState.HW_CHECK_COMPLETED_END);
	}

	/**
	 * Signal the end state for a HW_CHECK consort, otherwise continue
	 */
	@Override
	public void run() {
		ConfigurationModel configModel = ConfigurationModel.get();
		
		// A HW_CHECK consort ends here with HW_CHECK_COMPLETED_END. Every other type gets
		// HW_CHECK_COMPLETED, which the proposed-config player requires.
		if (configModel.getConsortType() == ConfigurationConsortType.HW_CHECK) {
			// do nothing and signal the HW_CHECK_COMPLETED_END state
			wasPlayed(ConfigurationState.HW_CHECK_COMPLETED_END);
		} else {
			wasPlayed(ConfigurationState.HW_CHECK_COMPLETED);
		}
	}
}
