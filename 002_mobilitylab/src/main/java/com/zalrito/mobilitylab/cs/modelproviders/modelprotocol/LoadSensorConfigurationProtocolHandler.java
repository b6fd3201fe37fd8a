/*
 * Answers the load_sensor_configuration request with a JSON object. It pairs the saved sensor
 * configuration from the HardwareAccessor with the device allocation configurations of the
 * currently selected study. Every failure along the way, including a missing selected study, is
 * wrapped in a single ModelProtocolException.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.device.HardwareAccessor;
import com.zalrito.mobilitylab.cs.device.UserHardwareConfiguration;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Reflected
@Registration(ModelProtocolHandler.class)
public class LoadSensorConfigurationProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.load_sensor_configuration;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			// A LinkedHashMap keeps "sensorConfiguration" ahead of
			// "deviceAllocationConfigurations" in the output JSON.
			Map<String, Object> jsonMap = new LinkedHashMap<String, Object>();
			ObjectMapper mapper = new ObjectMapper();
			UserHardwareConfiguration config = HardwareAccessor.get().loadSensorConfiguration();
			// A missing configuration is still written, as a JSON null, so the key is always
			// present in the response.
			if (config == null) {
				jsonMap.put("sensorConfiguration", null);
			} else {
				jsonMap.put("sensorConfiguration", config);
			}
			Set<DeviceAllocationConfiguration> currentAllocationConfigurations = ModelProvider.getInstance()
					.getSelectedStudy().provideDeviceAllocationConfigurations();

			// Each configuration is turned into its own JSON map, and the maps are collected into
			// a list. Jackson writes that list as an array, in the iteration order of the study's
			// set.
			jsonMap.put("deviceAllocationConfigurations", currentAllocationConfigurations.stream()
					.map(DeviceAllocationConfiguration::generateJsonMap).collect(Collectors.toList()));
			return mapper.writeValueAsString(jsonMap);
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to load sensor configurations.", ex);
		}

	}

}
