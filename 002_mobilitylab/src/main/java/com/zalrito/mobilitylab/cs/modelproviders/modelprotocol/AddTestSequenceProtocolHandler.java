/*
 * Builds and saves a test sequence (a ProtocolDefinition) for the selected study from paired
 * "::"-separated test names and conditions. Each test is given one iteration. A sequence flagged
 * as site-user qualification must first pass the uniqueness check against the study's other
 * qualification sequences. The reply comes from GetStudyProtocolHandler, called with the same
 * parameter map.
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

import java.util.List;
import java.util.Map;

@Reflected
@Registration(ModelProtocolHandler.class)
public class AddTestSequenceProtocolHandler implements ModelProtocolHandler {

	/**
	 * Throws when another qualification sequence with a different name covers an overlapping
	 * recording context. A same-named sequence never conflicts; BOTH overlaps every context, on
	 * either side. For example, with an existing qualification "Q1" recorded in BOTH, adding "Q2"
	 * in any context throws, while "Q1" passes.
	 */
	public static void checkForSiteQualificationUniqueness(String name,
			ProtocolDefinition.RecordingContext recordingContext)
			throws ModelProtocolException {
		List<ProtocolDefinition> protocols = TestSequenceUtil
				.getTestSequences(ModelProvider.getInstance().getSelectedStudy());
		if (protocols.stream().filter(ProtocolDefinition::getIsSiteUserQualification).anyMatch(p -> {
			if (p.getName().equals(name)) {
				return false;
			}
			if (recordingContext.equals(ProtocolDefinition.RecordingContext.BOTH)) {
				return true;
			}
			if (p.getRecordingContext().equals(ProtocolDefinition.RecordingContext.BOTH)
					|| p.getRecordingContext().equals(recordingContext)) {
				return true;
			}
			return false;
		})) {
			throw new ModelProtocolException("Unable to create as Site User Qualification sequence. "
					+ "A qualification sequence already exists for the specified context.");
		}
	}

	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.add_test_sequence;
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			String sequenceName = parameterMap.get("sequenceName")[0];
			ProtocolDefinition.RecordingContext recordingContext = ProtocolDefinition.RecordingContext
					.valueOf(parameterMap.get("recordingContext")[0]);
			// Names and conditions are matched by position. "Walk::Sway" with "Fast::Slow" gives
			// the pairs Walk/Fast and Sway/Slow.
			String[] testNames = parameterMap.get("testNames")[0].split("::");
			String[] testConditions = parameterMap.get("testConditions")[0].split("::");
			Boolean isSiteUserQualification = Boolean.valueOf(parameterMap.get("isSiteUserQualification")[0]);
			if (isSiteUserQualification) {
				// The uniqueness check runs before the count check below, so a conflicting
				// qualification is reported even if the lists also differ in length.
				checkForSiteQualificationUniqueness(sequenceName, recordingContext);
			}
			Boolean visible = Boolean.valueOf(parameterMap.get("visible")[0]);
			
			// With "A::B" and "X", the counts 2 and 1 differ, so the request is refused and
			// nothing is saved.
			if(testNames.length != testConditions.length){
				throw new ModelProtocolException("Unable to add new test sequence: "
						+ "number of tests not equal to number of conditions.");
			}
			
			// Every test is set to run once; the request has no way to ask for more iterations.
			Integer[] testIterations = new Integer[testNames.length];
			for(int i = 0; testNames.length > i; i++){
				testIterations[i] = 1;
			}

			ProtocolDefinition newSequence = new ProtocolDefinition();
			newSequence.setName(sequenceName);
			newSequence.setRecordingContext(recordingContext);
			newSequence.putTestNames(testNames);
			newSequence.putTestConditions(testConditions);
			newSequence.putTestIterations(testIterations);
			newSequence.setIsSiteUserQualification(isSiteUserQualification);
			newSequence.setVisible(visible);
			ModelProvider provider = ModelProvider.getInstance();
			provider.addTestSequenceDefinition(provider.getSelectedStudy(), newSequence);
			
			// The original parameter map is forwarded, so GetStudyProtocolHandler sees the same
			// request parameters.
			return new GetStudyProtocolHandler().processRequest(parameterMap);
		} catch (ModelProtocolException ex) {
			throw ex;
		} catch (Exception e) {
			throw new ModelProtocolException("Unable to add new test sequence.", e);
		}
	}
}
