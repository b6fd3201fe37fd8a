package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_Entry extends Player.RunnablePlayer implements ConfigurationPlayer {

	/**
	 * Declares every entry state run() may play; run() then plays only the subset that fits the
	 * current consort type.
	 */
	public ConfigPlayer_Entry() {
		addProvides(ConfigurationState.HW_CHECK_REQUIRED);
		addProvides(ConfigurationState.HW_CONFIGURATION_REQUIRED);
		addProvides(ConfigurationState.FIRMWARE_CHECK_REQUIRED);
		addProvides(ConfigurationState.GET_CURRENT_CONFIGURATION);
		addProvides(ConfigurationState.FIRMWARE_AND_SD_CHECK_REQUIRED);
		addProvides(ConfigurationState.SENSOR_SD_CHECK);
		addProvides(ConfigurationState.VCOM_CHECK);
	}

	@Override
	public void run() {
		// If we get to this point, the configuration (also known as "check")
		// process is beginning. Make note of the type of configuration we're doing. 
		ConfigurationConsortType type = ConfigurationModel.get().getConsortType();



		// Only a ConfigurationConsort can host this player; the cast fails in any other consort.
		ConfigurationConsort consort = (ConfigurationConsort)getConsort();

		// register other possible states.
		consort.registerState(ConfigurationState.HW_CHECK_COMPLETED);
		// None of these registered states is played here; they are outcomes for later players to
		// play.
		consort.registerState(ConfigurationState.HW_CHECK_COMPLETED_END);
		consort.registerState(ConfigurationState.HW_CONFIGURATION_COMPLETED);
		consort.registerState(ConfigurationState.HW_CHECK_FAILED);
		consort.registerState(ConfigurationState.HW_CONFIGURATION_FAILED);
		consort.registerState(ConfigurationState.SENSOR_SD_CLEAR_REQUIRED);
		consort.registerState(ConfigurationState.FIRMWARE_UPDATE_REQUIRED);
		consort.registerState(ConfigurationState.FIRMWARE_UPDATE_FAILED);
		consort.registerState(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		consort.registerState(ConfigurationState.FIRMWARE_CHECK_COMPLETED_END);
		consort.registerState(ConfigurationState.FIRMWARE_AND_SD_CHECK_END);
		consort.registerState(ConfigurationState.CALIBRATION_REQUIRED);	
		// The states played here decide which players can run next. VCOM_CHECK is played for every
		// type; STANDALONE_FIRMWARE_CHECK then plays only FIRMWARE_CHECK_REQUIRED.
		wasPlayed(ConfigurationState.VCOM_CHECK);
		switch(type) {
		case HW_CHECK:{
			wasPlayed(ConfigurationState.HW_CHECK_REQUIRED);
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_REQUIRED);
			wasPlayed(ConfigurationState.GET_CURRENT_CONFIGURATION);
			break;}
		case CONFIGURE_HW:{
			wasPlayed(ConfigurationState.HW_CONFIGURATION_REQUIRED);				
			wasPlayed(ConfigurationState.HW_CHECK_REQUIRED);
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_REQUIRED);
			wasPlayed(ConfigurationState.GET_CURRENT_CONFIGURATION);
			wasPlayed(ConfigurationState.SENSOR_SD_CHECK);
			break;}
		case STANDALONE_FIRMWARE_CHECK:{
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_REQUIRED);				
			break;}
		case STANDALONE_FIRMWARE_AND_SD_CHECK:{
			wasPlayed(ConfigurationState.FIRMWARE_AND_SD_CHECK_REQUIRED);				
			wasPlayed(ConfigurationState.FIRMWARE_CHECK_REQUIRED);
			wasPlayed(ConfigurationState.GET_CURRENT_CONFIGURATION);
			wasPlayed(ConfigurationState.SENSOR_SD_CHECK);
			break;}	
		// Any other consort type plays no state here beyond VCOM_CHECK.
		default:
			break;
		}
	}






}
