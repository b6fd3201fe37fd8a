/*
 * Shows or hides one test definition of the selected study, found by test name and condition name.
 * The response is the refreshed study JSON, produced by running GetStudyProtocolHandler with an
 * empty parameter map.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.HashMap;
import java.util.Map;

@Registration(ModelProtocolHandler.class)
@Reflected
public class SetTestDefinitionVisibilityHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.set_test_definition_visibility;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		// These reads sit outside the try blocks, so a missing parameter throws a
		// NullPointerException to the caller unwrapped.
		String testType = parameterMap.get("testName")[0];
		String conditionName = parameterMap.get("conditionName")[0];
		// Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
		// "yes", hides the definition.
		Boolean visible = Boolean.valueOf(parameterMap.get("visible")[0]);
		TestDefinition testDef = null;
		try {
			testDef = TestTypesUtil.getTestDefinition(ModelProvider.getInstance().getSelectedStudy(),
					testType, conditionName);
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to find test definition", ex);
		}
		// If the lookup returned null, the NullPointerException from setVisible is caught here.
		try {
			testDef.setVisible(visible);
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to generate JSON for test definition", ex);
		}
		return new ModelProtocolHandler.GetStudyProtocolHandler().processRequest(new HashMap<String, String[]>());
	}

}
