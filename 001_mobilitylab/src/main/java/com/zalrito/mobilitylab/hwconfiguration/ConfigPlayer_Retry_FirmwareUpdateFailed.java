package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * This player waits for a response from the UI.
 * If the user chooses to retry the firmware update, the reached
 * states are cleared. Else the HW config was cancelled,
 * so jump to HW_CONFIGURATION_FAILED.
 */
@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_Retry_FirmwareUpdateFailed extends EndpointPlayer<ConfigurationState> implements ConfigurationPlayer {	
	
	/**
	 * Constructor
	 */
	public ConfigPlayer_Retry_FirmwareUpdateFailed() {
		// This endpoint is entered when FIRMWARE_UPDATE_FAILED is reached.
		super(ConfigurationState.FIRMWARE_UPDATE_FAILED);
		addProvides(ConfigurationState.HW_CONFIGURATION_FAILED);
	}

	/**
	 * Don't remove from the consort player list
	 */
	@Override
	public boolean isRemoveAfterPlay() {
		// Kept in the consort so it can handle another failed update after a retry.
		return false;
	}
	
	/**
	 * Wait for user input and either clear the reached states (retry)
	 * or jump to HW_CONFIGURATION_FAILED
	 */
	@Override
	public void run() {
		ConfigurationModel configModel = ConfigurationModel.get();
		
		// wait for user input
		boolean waiting = true;
		
		// Polls the UI state every 250 ms. Any value other than cancel or retry, CONTINUE
		// included, keeps waiting. An interrupt is printed and ends the wait.
		do {
			switch (configModel.getUiState()) {
			case CANCEL_CONFIGURATION:
				waiting = false;
				wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
				return;
			case RETRY_FIRMWARE:
				waiting = false;
				break;
			default:
				// continue
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}

		} while (waiting);
		
		// Only the retry path gets here; the cancel path has already returned after signalling
		// failure.
		this.getConsort().clearReachedStates();
	}
}
