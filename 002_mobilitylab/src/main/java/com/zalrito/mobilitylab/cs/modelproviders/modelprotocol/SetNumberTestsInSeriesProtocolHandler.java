/*
 * Reads the "numSeriesTest" request parameter, stores it on the HardwareStateProvider as the
 * number of tests in a series, and returns null.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.device.HardwareStateProvider;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.util.Map;

@Reflected
@Registration(ModelProtocolHandler.class)
public class SetNumberTestsInSeriesProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.set_number_tests_in_series;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			HardwareStateProvider stateProvider = HardwareStateProvider.get();
			// Only the first value is read, so "3" sets 3. A missing parameter
			// (NullPointerException) or non-numeric text (NumberFormatException) is caught and
			// rethrown as a ModelProtocolException.
			int numTests = Integer.valueOf(parameterMap.get("numSeriesTest")[0]);
			stateProvider.setNumberTestsInSeries(numTests);
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to set number of tests is series.", ex);
		}
		return null;
	}

}
