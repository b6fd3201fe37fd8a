/*
 * Reads the configuration of the attached hardware into the shared SystemConfig named "existing
 * hardware" and publishes what it finds to the ConfigurationModel. It first loads the access point
 * configs, then initialises a streaming config and loads the device configs into the same
 * SystemConfig, then builds a map from monitor case id to label. Every path ends in exactly one
 * wasPlayed call: GET_CURRENT_CONFIGURATION_COMPLETE on success, or HW_CHECK_FAILED with an error
 * message added to the model. ConfigPlayer_SDCardCheck later reads device statuses from the same
 * named SystemConfig.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.APDMException;
import com.zalrito.DeviceConfiguration;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_streaming_config_t_;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.util.ConfigurationUtil;
import com.zalrito.swig.apdm_streaming_config_t;

import java.util.HashMap;

/**
 * When done, populate the ConfigurationModel with the SystemCofig of the existing hardware
 */
@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_GetCurrentSystemConfig extends Player.RunnablePlayer implements ConfigurationPlayer {
	

	/**
	 * Constructor
	 */
	public ConfigPlayer_GetCurrentSystemConfig() {
		// Runs only once both the request state and the completed firmware check have been
		// reached.
		this.addRequires(ConfigurationState.GET_CURRENT_CONFIGURATION);
		this.addRequires(ConfigurationState.FIRMWARE_CHECK_COMPLETED);
		
		this.addProvides(ConfigurationState.GET_CURRENT_CONFIGURATION_COMPLETE);
		this.addProvides(ConfigurationState.HW_CHECK_FAILED);
	}

	/**
	 * Gets the system config for the existing hardware
	 * if there was any error at all, it is failure
	 */
	@Override
	public void run() {
		
		ConfigurationModel configModel = ConfigurationModel.get();	
		SystemConfig sysConfig = SystemConfig.getByName("existing hardware");
		// Cleared first so nothing from an earlier run survives into this one.
		sysConfig.clear();
		ReturnStatus returnStatus = new ReturnStatus();
		
		try {
			ConfigurationUtil.getCurrentAccessPointConfigs(sysConfig, returnStatus);
			if (returnStatus.failure()) {
				// problem getting existing access point configs
				configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));
				wasPlayed(ConfigurationState.HW_CHECK_FAILED);
				return;
			}
			
			// update list of detected access point ids - needed for relabeling
			configModel.setDetectedAPIds(sysConfig.getAPCaseIdList());

			// get streaming config
			apdm_streaming_config_t streamingConfig = apdm_streaming_config_t_.__newInstance();
			// The streaming config is initialised and attached before the device configs are read,
			// because it is passed to getCurrentDeviceConfigs below.
			apdm_.apdm_init_streaming_config(streamingConfig);
			sysConfig.setStreamingConfig(streamingConfig);
			
			// grab existing device configurations
			ConfigurationUtil.getCurrentDeviceConfigs(sysConfig, streamingConfig, returnStatus);
			
			// Keyed by monitor case id, so a case id that appears twice keeps only the last label
			// put.
			HashMap<String, String> monitorLabelMap = new HashMap<String, String>();
			sysConfig.getMonitorCaseIdList().stream().forEach(d -> {
				DeviceConfiguration config = sysConfig.getMonitorConfigurationFromMonitorCaseId(d);
				monitorLabelMap.put(d, config.getLabel());
			});
			
			// Besides storing the map, the model appends its keys to detectedSensorIds, which
			// ConfigPlayer_GetProposedSystemConfig compares against the proposed placements.
			configModel.setCaseIdDisplayLabelMap(monitorLabelMap);
			
			
		} catch (InterruptedException | APDMException e) {
			configModel.addMessage(ConfigurationMessage.configErrorMsg(e.getMessage()));
			e.printStackTrace();
			wasPlayed(ConfigurationState.HW_CHECK_FAILED);
			return;
		} 
		
		// The device-config status is tested only here, after the label map has already been
		// stored, so a failure still leaves that map in the model.
		if (returnStatus.failure()) {
			// problem getting existing device configs
			configModel.addMessage(ConfigurationMessage.configErrorMsg(returnStatus.getMessage()));
			wasPlayed(ConfigurationState.HW_CHECK_FAILED);
		} else {
			wasPlayed(ConfigurationState.GET_CURRENT_CONFIGURATION_COMPLETE);
		}
	}
}
