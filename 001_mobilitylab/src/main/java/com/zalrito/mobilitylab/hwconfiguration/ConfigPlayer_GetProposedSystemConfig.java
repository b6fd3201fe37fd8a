/*
 * Builds the shared SystemConfig named "proposed" from the user's proposed hardware configuration,
 * with one monitor per placement. Before building, it checks that the detected sensor ids and the
 * placed sensor ids match as sets. Any difference adds error messages to the model and ends in
 * HW_CONFIGURATION_FAILED. Each monitor gets a DeviceConfiguration with accelerometer, gyroscope
 * and magnetometer enabled, and battery settings chosen by hardware state. Any exception,
 * including one from a null proposed config, is caught in run and also ends in
 * HW_CONFIGURATION_FAILED; otherwise HW_PROPOSED_SYSTEM_CONFIG_COMPLETE is signalled.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.DeviceConfiguration;
import com.zalrito.common.util.ReservedLabels;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DeviceConfiguration_;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compares the detected sensors with the placements of the proposed
 * configuration and builds the "proposed" system config from them
 * (adding an error to the ConfigurationModel, if any).
 */
@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_GetProposedSystemConfig extends Player.RunnablePlayer implements ConfigurationPlayer {
	/**
	 * Added to the model as a summary after any more specific error messages.
	 */
	static final String errorMsg = "Failed to get proposed system configuration";
	
	static final int sampleRate = 128;
	
	/**
	 * Constructor
	 */
	public ConfigPlayer_GetProposedSystemConfig() {
		this.addRequires(ConfigurationState.HW_CHECK_COMPLETED);
		this.addRequires(ConfigurationState.HW_CONFIGURATION_REQUIRED);
		
		this.addProvides(ConfigurationState.HW_PROPOSED_SYSTEM_CONFIG_COMPLETE);
		this.addProvides(ConfigurationState.HW_CONFIGURATION_FAILED);
	}
	
	
	/**
	 * Returns true only if every detected id is placed and every placed id is detected. Membership
	 * is tested with equals, so duplicate ids in either list are not reported. Example: detected
	 * [A, B] and placed [B, C] give missingProposed [A] and missingPresent [C], two error messages
	 * and false.
	 */
	private boolean compareProposedAndPresentSensors(ConfigurationModel model) {		
		List<String> presentSensors = model.getDetectedSensorIds();
		List<String> proposedSensors = new ArrayList<String>(model.getProposedConfig().getPlacements().values());
		
		List<String> missingProposed = new ArrayList<String>();
		List<String> missingPresent = new ArrayList<String>();
		
		for (int i=0; presentSensors.size() > i; i++) {
			int index = i;
			if (!proposedSensors.stream().anyMatch(d -> d.equals(presentSensors.get(index)))) {
				missingProposed.add(presentSensors.get(i));
			}
		}

		
		for (int i=0; proposedSensors.size() > i; i++) {
			int index = i;
			if (!presentSensors.stream().anyMatch(d -> d.equals(proposedSensors.get(index)))) {
				missingPresent.add(proposedSensors.get(i));
			}
		}
		
		boolean matchGood = true;
		
		if (missingPresent.size() > 0) {
			model.addMessage(ConfigurationMessage.configErrorMsg("The following sensors we're not detected. Make sure that all sensors are docked." + missingPresent.toString()));
			matchGood = false;
		}		
		
		if (missingProposed.size() > 0) {
			model.addMessage(ConfigurationMessage.configErrorMsg("The following detected sensors are not in the proposed configuration. " + missingProposed.toString()));
			matchGood = false;
		}
		
		return matchGood;
	}

	@Override
	public void run() {
		ConfigurationModel configModel = ConfigurationModel.get();
		
		// Cleared first so monitors from an earlier run are not kept.
		SystemConfig proposedSystemConfig = SystemConfig.getByName("proposed");
		proposedSystemConfig.clear();

		try {

			if (!compareProposedAndPresentSensors(configModel)) {
				configModel.addMessage(ConfigurationMessage.configErrorMsg(errorMsg));
				wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
				return;
			}
			
			Map<ReservedLabels, String> placements = configModel.getProposedConfig().getPlacements();
			Map<ReservedLabels, String> customLabels = configModel.getProposedConfig().getCustomLabels();

			
			// An exception on one placement is logged and rethrown, so the run ends in
			// HW_CONFIGURATION_FAILED rather than with fewer monitors than there are
			// placements.
			placements.keySet().stream().forEach(d -> {
				try {
					DeviceConfiguration deviceConfiguration = DeviceConfiguration_.__newInstance();
					// A custom label for the placement wins; otherwise the placement's display
					// name is used.
					if (customLabels.containsKey(d)) {
						deviceConfiguration.setLabel(customLabels.get(d));
					} else {
						deviceConfiguration.setLabel(d.getDisplayName());
					}			
					deviceConfiguration.setLabel_1(d.getLabelId());
					deviceConfiguration.setAccel_full_scale(true);
					deviceConfiguration.setAlways_off(false);
					deviceConfiguration.setEnable_accel(true);
					deviceConfiguration.setEnable_gyro(true);
					deviceConfiguration.setEnable_mag(true);
					
					
					// "V1" hardware gets only a battery cutoff; any other state gets a different
					// cutoff plus an output select value.
					if (Activator.getHardwareState().equals("V1")) {
						// using V1 hardware
						deviceConfiguration.setBattery_cutoff(2L);
					} else {
						deviceConfiguration.setBattery_cutoff(10L);
						deviceConfiguration.setOutput_select(128L);
					}
	
					// The monitor's sensor id is the value mapped to this placement, the same id
					// checked in the comparison above.
					proposedSystemConfig.addMonitor(0L, placements.get(d), d.getDisplayName(), deviceConfiguration, null);
				} catch (Exception e1) {
					LoggingUtil.logError("Error parsing case ID for " + d.getDisplayName() + " sensor", e1);
					throw new RuntimeException(e1);
				}
			});
		} catch (Exception e) {
			// Catches the rethrown per-placement exception as well as failures in the comparison.
			e.printStackTrace();
			configModel.addMessage(ConfigurationMessage.configErrorMsg(errorMsg));
			wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
			return;
		}
		
		wasPlayed(ConfigurationState.HW_PROPOSED_SYSTEM_CONFIG_COMPLETE);
	}
}
