/*
 * Updates one test condition of the selected study. It finds the test definition by test name and
 * old condition, then overwrites the condition, instructions, audio cues, colour, duration, start
 * delay and beeps flag from the request. Any test sequences that refer to the old test and
 * condition pair are then updated to the new condition name. The response is the refreshed study
 * protocol from GetStudyProtocolHandler, built from an empty parameter map.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.HashMap;
import java.util.Map;

@Registration(value=ModelProtocolHandler.class)
@Reflected
public class EditTestDefinitionProtocolHandler implements ModelProtocolHandler {

	public EditTestDefinitionProtocolHandler() {
	}

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.edit_test_definition;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			Study study = ModelProvider.getInstance().getSelectedStudy();
			String testType = parameterMap.get("testName")[0];
			String oldCondition = parameterMap.get("oldCondition")[0];

			// The one conditionDisplayName value is stored as both the condition name and the
			// display name.
			String newCondition = parameterMap.get("conditionDisplayName")[0];
			String subjectInstructions = parameterMap.get("subjectInstructions")[0];
			String administratorInstructions = parameterMap.get("adminInstructions")[0];
			String audioCueTimes = parameterMap.get("audioCueTimes")[0];
			String audioCueFilePaths = parameterMap.get("audioCueFilePaths")[0];
			String displayColor = parameterMap.get("displayColor")[0];
			// A blank recordDuration means 0; non-integer text raises a ModelProtocolException
			// naming the Duration field, which the outer catch rethrows unchanged.
			int duration = 0;
			try {
				String durationStr = parameterMap.get("recordDuration")[0];
				if (durationStr.equals("")) {
					duration = 0;
				} else {
					duration = Integer.parseInt(parameterMap.get("recordDuration")[0]);
				}
			} catch (NumberFormatException ex) {
				throw new ModelProtocolException("Could not save test condition. " + "Value entered for \"Duration\" was not an integer.", ex);
			}

			// The duration chooses the record type: "30" gives FIXED with 30 seconds, while "" or
			// "0" gives INDETERMINATE, and so does "-5", which is still stored as -5.
			RecordDurationType durationType = RecordDurationType.INDETERMINATE;
			if (duration > 0) {
				durationType = RecordDurationType.FIXED;
			}
			// startDelay has no blank handling, so empty or non-integer text throws
			// NumberFormatException and surfaces as the generic "Unable to edit test condition."
			int startDelay = Integer.parseInt(parameterMap.get("startDelay")[0]);
			Boolean includeBeeps = Boolean.valueOf(parameterMap.get("includeBeeps")[0]);

			TestDefinition definition = TestTypesUtil.getTestDefinition(study, testType, oldCondition);
			definition.setConditionName(newCondition);
			definition.setConditionDisplayName(newCondition);
			definition.setAdminInstructions(administratorInstructions);
			definition.setSubjectInstructions(subjectInstructions);
			definition.setAudioCueTimes(audioCueTimes);
			definition.setAudioCueFilePaths(audioCueFilePaths);
			definition.setDisplayColor(displayColor);
			definition.setRecordDurationSeconds(duration);
			definition.setRecordType(durationType);
			definition.setStartDelay(startDelay);
			definition.setIncludeBeeps(includeBeeps);

			// Fix test sequences if necessary
			TestSequenceUtil.updateTestSequenceTestName(study, testType, oldCondition, testType, newCondition);
		} catch (Exception ex) {
			// ModelProtocolException passes through as-is, so the Duration message reaches the
			// caller intact; any other exception is wrapped.
			if (ex instanceof ModelProtocolException) {
				throw (ModelProtocolException) ex;
			}
			throw new ModelProtocolException("Unable to edit test condition.", ex);
		}
		// This call sits outside the try, so errors while building the study protocol propagate
		// without the "Unable to edit" wrapping.
		return new GetStudyProtocolHandler().processRequest(new HashMap<>());
	}

}
