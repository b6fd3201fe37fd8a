/*
 * Redefines a test sequence of the selected study. It finds the sequence named oldSequenceName and
 * replaces its name, recording context, test names, conditions, iterations, qualification flag and
 * visibility, then returns the refreshed study protocol. Test names and conditions arrive as
 * "::"-joined strings and are stored position by position, and each test is given one iteration.
 * An unmatched old name raises a ModelProtocolException that names it.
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
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.List;
import java.util.Map;

/**
 * Handles editing of a {@link ProtocolDefinition}.
 */
@Reflected
@Registration(value = ModelProtocolHandler.class)
public class EditTestSequenceProtocolHandler implements ModelProtocolHandler {

	public EditTestSequenceProtocolHandler() {
	}

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.edit_test_sequence;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			Study study = ModelProvider.getInstance().getSelectedStudy();
			String oldSequenceName = parameterMap.get("oldSequenceName")[0];
			String sequenceName = parameterMap.get("sequenceName")[0];
			// valueOf accepts only the exact constant name of a RecordingContext; any other text
			// throws IllegalArgumentException, which is wrapped.
			ProtocolDefinition.RecordingContext recordingContext = ProtocolDefinition.RecordingContext.valueOf(parameterMap.get("recordingContext")[0]);
			// For example, "Walk::Sway" splits to ["Walk","Sway"], and the iterations array built
			// below follows this length, giving [1,1].
			String[] testNames = parameterMap.get("testNames")[0].split("::");
			String[] testConditions = parameterMap.get("testConditions")[0].split("::");

			Boolean isSiteUserQualification = Boolean.valueOf(parameterMap.get("isSiteUserQualification")[0]);

			// The uniqueness check runs only for site user qualification sequences, using the old
			// name and the new recording context, and it runs before any field is changed.
			if (isSiteUserQualification) {
				AddTestSequenceProtocolHandler.checkForSiteQualificationUniqueness(oldSequenceName, recordingContext);

			}

			Boolean visible = Boolean.valueOf(parameterMap.get("visible")[0]);

			// Every test runs exactly once.
			Integer[] testIterations = new Integer[testNames.length];
			for (int i = 0; testNames.length > i; i++) {
				testIterations[i] = 1;
			}

			List<ProtocolDefinition> sequences = TestSequenceUtil.getTestSequences(study);
			for (ProtocolDefinition sequence : sequences) {

				if (sequence.getName().equals(oldSequenceName)) {

					sequence.setName(sequenceName);
					sequence.setRecordingContext(recordingContext);
					sequence.putTestNames(testNames);
					sequence.putTestConditions(testConditions);
					sequence.putTestIterations(testIterations);
					sequence.setIsSiteUserQualification(isSiteUserQualification);

					sequence.setVisible(visible);

					// The study-wide rename runs only when the name actually changes, and only
					// after the matched sequence already carries the new name.
					if (!oldSequenceName.equals(sequenceName)) {
						TestSequenceUtil.updateTestSequenceName(study, sequenceName, oldSequenceName);
					}

					// Returning inside the loop means only the first sequence with the old name is
					// edited.
					return new GetStudyProtocolHandler().processRequest(parameterMap);
				}
			}

			throw new ModelProtocolException("Unable to edit test sequence \"" + oldSequenceName + "\"");

		} catch (ModelProtocolException ex) {
			// A ModelProtocolException is rethrown unwrapped, so the not-found message keeps its
			// own text; other exceptions get the generic message.
			throw ex;
		} catch (Exception e) {

			throw new ModelProtocolException("Unable to edit test sequence.", e);
		}

	}

}
