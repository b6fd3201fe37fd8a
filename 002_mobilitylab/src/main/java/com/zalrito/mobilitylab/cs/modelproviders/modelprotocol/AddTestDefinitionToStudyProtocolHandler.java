/*
 * Creates a test definition, meaning a test plus one condition, for the selected study from the
 * request parameters and persists it. The response is the selected study's JSON from
 * GetStudyProtocolHandler rather than the new definition alone. The record duration decides
 * whether the duration is fixed or indeterminate. If the study already has a definition with the
 * same test name, the new definition reuses that test's display name, so conditions of one test
 * keep one display name.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.HashMap;
import java.util.Map;

@Registration(value = ModelProtocolHandler.class)
@Reflected
public class AddTestDefinitionToStudyProtocolHandler implements ModelProtocolHandler {

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.add_test_definition;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			// Every parameter read without a null check is required; a missing one throws, and the
			// final catch wraps that as the generic failure.
			String testName = parameterMap.get("testName")[0];
			String conditionName = parameterMap.get("conditionName")[0];
			String conditionDisplayName = parameterMap.get("conditionDisplayName")[0];
			String adminInstructions = parameterMap.get("adminInstructions")[0];
			String adminInstructionVideoPath = "";
			if (parameterMap.get("adminInstructionVideoPath") != null) {
				adminInstructionVideoPath = parameterMap.get("adminInstructionVideoPath")[0];
			}
			String subjectInstructions = parameterMap.get("subjectInstructions")[0];
			String subjectInstructionVideoPath = "";
			if (parameterMap.get("subjectInstructionVideoPath") != null) {
				subjectInstructionVideoPath = parameterMap.get("subjectInstructionVideoPath")[0];
			}
			int recordDurationSeconds = 0;			
			try {
				String durationStr = parameterMap.get("recordDuration")[0];
				// An empty duration means 0 seconds. Text such as "abc" gives a specific message,
				// which the ModelProtocolException catch below passes through unchanged. A missing
				// recordDuration key still ends in the generic message.
				if(durationStr.equals("")){
					recordDurationSeconds = 0;
				} else{
					recordDurationSeconds = Integer.parseInt(parameterMap.get("recordDuration")[0]);
				}
			} catch (NumberFormatException e) {
				throw new ModelProtocolException(
						"Could not save test condition. Value entered for \"Duration\" was not an integer.");
			}
			// Unlike the duration, a bad startDelay gets no specific message; its
			// NumberFormatException ends up in the generic wrap.
			int startDelay = Integer.parseInt(parameterMap.get("startDelay")[0]);
			String audioCueTimes = parameterMap.get("audioCueTimes")[0];
			String audioCueFilePaths = parameterMap.get("audioCueFilePaths")[0];
			String displayColor = parameterMap.get("displayColor")[0];
			Boolean includeBeeps = Boolean.valueOf(parameterMap.get("includeBeeps")[0]);
			Boolean visible = Boolean.valueOf(parameterMap.get("visible")[0]);

			// Only a positive duration makes the recording FIXED. For example, "30" gives FIXED
			// with 30 seconds, while "" or "0" gives INDETERMINATE, and so does a negative value
			// such as "-5".
			RecordDurationType durationType = RecordDurationType.INDETERMINATE;
			if (recordDurationSeconds > 0) {
				durationType = RecordDurationType.FIXED;
			}

			Study study = ModelProvider.getInstance().getSelectedStudy();

			// Only the first definition with an equal test name is consulted; with none found, the
			// raw test name doubles as the display name.
			String testDisplayName = testName;			
			TestDefinition existingType = study.getTestDefinitions().stream()
					.filter(d -> d.getTestName().equals(testName))
					.findFirst().orElse(null);			
			if(existingType != null){
				testDisplayName = existingType.provideTestDisplayName2();
			}

			TestDefinition newDef = new TestDefinition(testName, testDisplayName, conditionName, conditionDisplayName,
					adminInstructions, adminInstructionVideoPath, subjectInstructions, subjectInstructionVideoPath,
					durationType, recordDurationSeconds, startDelay, 0, audioCueTimes, audioCueFilePaths, displayColor,
					includeBeeps, visible);

			ModelProvider.getInstance().copyAndPersistTestDefinition(study, newDef);
		} catch (ModelProtocolException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to create new test definition for study.", ex);
		}
		// This runs only when nothing above threw. An empty parameter map is passed, so the reply
		// describes the selected study as it now stands.
		return new GetStudyProtocolHandler().processRequest(new HashMap<String, String[]>());
	}

}
