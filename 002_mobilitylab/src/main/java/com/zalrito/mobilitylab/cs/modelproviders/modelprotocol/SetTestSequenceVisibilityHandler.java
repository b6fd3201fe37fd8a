/*
 * Shows or hides a named test sequence of the selected study. It answers with the refreshed study
 * JSON from GetStudyProtocolHandler, called with an empty parameter map.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;

import java.util.HashMap;
import java.util.Map;

@Registration(ModelProtocolHandler.class)
@Reflected
public class SetTestSequenceVisibilityHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.set_test_sequence_visibility;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		// Parameter reads, lookup and update share one try. A missing parameter, a null lookup
		// result or no selected study therefore all become a ModelProtocolException.
		try {
			String name = parameterMap.get("sequenceName")[0];
			// Only "true", ignoring case, makes the sequence visible; any other value hides it.
			Boolean visible = Boolean.valueOf(parameterMap.get("visible")[0]);
			ProtocolDefinition sequence = TestSequenceUtil
					.getTestSequenceDefinition(ModelProvider.getInstance().getSelectedStudy(), name);
			sequence.setVisible(visible);
		} catch (Exception ex) {
			throw new ModelProtocolException("Failed to set test sequence visibility.", ex);
		}
		return new ModelProtocolHandler.GetStudyProtocolHandler().processRequest(new HashMap<String, String[]>());
	}

}
