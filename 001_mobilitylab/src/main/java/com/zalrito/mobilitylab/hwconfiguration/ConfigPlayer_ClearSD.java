/*
 * Clears the flash storage of docked monitors after the configuration flow reaches
 * SENSOR_SD_CLEAR_REQUIRED. run() polls the shared ConfigurationModel UI state until the user
 * picks CLEAR_SD_CARD or CANCEL_CONFIGURATION. On clear, it passes the monitor list of the
 * "existing hardware" configuration to clearSDCards. clearSDCards reports problems only through
 * the ReturnStatus, never by throwing. run() then reports SENSOR_SD_CHECK_COMPLETED or
 * HW_CONFIGURATION_FAILED through wasPlayed.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.Device;
import com.zalrito.DockingStation;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;
import com.zalrito.motionstudio.models.SystemConfig;

import java.util.List;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_ClearSD extends Player.RunnablePlayer implements ConfigurationPlayer {


	/**
	 * Both provided states are possible outcomes of run(), so the flow can continue on success or
	 * stop on failure.
	 */
	public ConfigPlayer_ClearSD() {
		addRequires(ConfigurationState.SENSOR_SD_CLEAR_REQUIRED);
		addProvides(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);
		addProvides(ConfigurationState.HW_CONFIGURATION_FAILED);
	}

	/**
	 * Formats monitors one at a time, in list order. The first monitor that is missing or throws
	 * ends the loop, so the monitors after it are left untouched.
	 */
	public void clearSDCards(ReturnStatus returnStatus, List<Long> moduleIds) {
		String returnObject = new String();

		DockingStation ds = null;

		try {
			// if moduleIds is null, use all monitors present
			if (moduleIds == null) {
				// A null argument means every monitor the docking stations currently report.
				moduleIds = DockingStation_.getMonitorModuleIdList();
			}
			// if the list is still empty (or was passed in that way?) then
			// there was a problem
			if (moduleIds.isEmpty()) {
				returnStatus.setWarning("No docked monitors detected");
				return;
			}

			// if we got here we have at least one module ID to try
			for (long moduleId: moduleIds) {

				try {
					// Each station is opened and then closed in the finally block before the next
					// module ID is tried.
					ds = DockingStation_.openByDeviceId(moduleId);
					if (!ds.isMonitorPresent()) {
						returnStatus.setFailure("Monitor with module ID "
								+ moduleId + " not found.");
						// Returning here still runs the finally block, so the station is closed
						// before the method exits.
						return;
					}

					Device device = ds.getAttachedDevice();
					device.cmd_flash_format();

				} finally {

					if (ds != null) {
						try {
							ds.close();
						} catch (Exception e) {
							// A close failure only records a failure, and the loop goes on to the
							// next module.
							returnStatus.setFailure("Failed to close docking station after erasing monitor flash memory.");
						}
					}
				} // finally
				
			}  // for the list of module IDs
			
		} catch (Exception e) {
			// Any exception from listing, opening or formatting lands here and ends the loop for
			// all remaining modules.
			returnStatus
					.setFailure("Failed to erase the monitor's flash memory.");
		}

		// The early returns above skip this line, so only the warning or failure set before them
		// is reported.
		returnStatus.setReturnObject(returnObject);
	}

	@Override
	public void run() {
		ConfigurationModel configModel = ConfigurationModel.get();
		try {
			ReturnStatus returnStatus = new ReturnStatus();

			SystemConfig systemConfig = SystemConfig
					.getByName("existing hardware");

			// Any UI state other than the two cases leaves waiting true, so the loop sleeps 250 ms
			// and polls again until the user chooses.
			boolean waiting = true;
			do {
				current_switch : switch (configModel.getUiState()) {
				case CANCEL_CONFIGURATION:
					// skip it if we're running a standalone player
					waiting = false;
					// In the standalone firmware-and-SD check, cancelling counts as a completed
					// check, so the flow goes on without clearing.
					if (ConfigurationModel.get().getConsortType() == ConfigurationConsortType.STANDALONE_FIRMWARE_AND_SD_CHECK) {
						wasPlayed(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);
						return;
					} else {
						// In any other flow, cancelling fails the whole hardware configuration and
						// shows the warning.
						configModel
								.addMessage(new ConfigurationMessage(
										ConfigurationMessage.ConfigurationMessageType.WARNING,
										"SD card 90% full. Please clear before attempting to configure."));
						wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
						return;
					}
				case CLEAR_SD_CARD:
					waiting = false;
					// The labelled break only leaves the switch, and the loop then ends because
					// waiting is false.
					break current_switch;
				}
				Thread.sleep(250);
			} while (waiting);

			// If the saved configuration gives a null list, clearSDCards falls back to all docked
			// monitors.
			clearSDCards(returnStatus, systemConfig.getMonitorModuleIdList());

			if (!returnStatus.success()) {
				configModel.addMessage(new ConfigurationMessage(
						ConfigurationMessage.ConfigurationMessageType.ERROR,
						"Error clearing data from sensor. "
								+ returnStatus.getMessage()));
				wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
				return;
			}
			
			wasPlayed(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);
			
		} catch (Exception e) {
			// This catches interruption of the sleep and errors from the configuration lookup or
			// the user messages.
			configModel.addMessage(new ConfigurationMessage(
					ConfigurationMessage.ConfigurationMessageType.ERROR,
					"Error clearing data from sensors. "
					+ e.toString()));
			wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
		}
	}

}
