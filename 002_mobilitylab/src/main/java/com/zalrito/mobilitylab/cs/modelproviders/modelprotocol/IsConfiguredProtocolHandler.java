/*
 * Answers the is_configured request with a JSON object describing the hardware setup, read from
 * the HardwareAccessor. It reports whether the hardware is configured, the current and previous
 * hardware, and whether firmware was checked. Jackson serializes the map, and HashMap gives the
 * keys no fixed order.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.device.HardwareAccessor;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

@Reflected
@Registration(ModelProtocolHandler.class)
public class IsConfiguredProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.is_configured;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		HardwareAccessor hardware = HardwareAccessor.get();
		try {
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put("isConfigured", hardware.isConfigured());
			jsonMap.put("currentHardware", hardware.getCurrentHardware());
			jsonMap.put("previousHardware", hardware.getPreviousHardware());
			jsonMap.put("firmwareChecked", hardware.isFirmwareChecked());
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(jsonMap);
		} catch (NullPointerException ex) {
			throw new ModelProtocolException("Unable to determine if access point(s) and sensors are configured.", ex);
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable generate JSON for configuration state.", ex);
		}
	}

}
