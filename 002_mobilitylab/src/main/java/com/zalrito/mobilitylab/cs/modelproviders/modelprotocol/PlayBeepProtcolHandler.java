/*
 * Answers the play_end_beep model protocol request by asking the device's HardwareAccessor to play
 * its end-of-test beeps.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

import com.zalrito.mobilitylab.cs.device.HardwareAccessor;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.util.Map;

@RegistryLocation(registryPoint = ModelProtocolHandler.class)
@ClientInstantiable
public class PlayBeepProtcolHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.play_end_beep;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		// The parameter map is never read because playEndTestBeeps takes no arguments, and the
		// method returns null rather than any response text.
		HardwareAccessor hw = HardwareAccessor.get();
		hw.playEndTestBeeps();
		return null;
	}
}
