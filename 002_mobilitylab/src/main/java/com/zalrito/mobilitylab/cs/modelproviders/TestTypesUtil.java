/*
 * Answers questions about test definitions and test types by choosing one provider class from the
 * active feature flags and by searching a study's own library of definitions. The three provider
 * lookups share one precedence: MOBILITY_FEEDBACK first, then MOBILITY_LAB_KINEMATICS, otherwise
 * TestTypesMobilityLab, so a feature set holding both flags uses TestTypesFeedback. The study
 * methods start from study.provideTestDefinitions, optionally drop ICTSIB entries, and sort with
 * ModelProvider's name-and-condition comparator. They then reshape the result into parallel lists,
 * arrays or a map. The persist methods copy each default definition or sequence into new domain
 * objects attached to the study.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.domain.Domain;

import com.zalrito.common.util.FeatureList;
import com.zalrito.mobilitylab.cs.models.AudioCue;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * General utility class that depending on which features 
 * delegates out to the appropriate child test types class.
 */
public class TestTypesUtil {
	
	/**
	 * Added to the result of getTestTypes so that a custom test can be offered alongside the
	 * built-in types.
	 */
	public static final String CUSTOM = "Custom Test";
	
	static public List<AudioCue> getAudioCues(TestDefinition testDefinition) {
		List<AudioCue> audioCues = new ArrayList<AudioCue>();
		List<Integer> audioCueTimes = testDefinition.provideAudioCueTimes();
		List<String> audioCuePaths = testDefinition.provideAudioCueFilePathList();
		
		// Times and paths are paired by index. A time without a path gets an empty path; extra
		// paths are ignored.
		for (int i=0; i<audioCueTimes.size(); i++) {
			// Example: times [0, 5, 10] with paths ["a", "b"] give cues (0, "a"), (5, "b") and
			// (10, ""); the number of cues always equals the number of times.
			AudioCue audioCue = new AudioCue(audioCueTimes.get(i), i < audioCuePaths.size() ? audioCuePaths.get(i) : "");
			audioCues.add(audioCue);
		}
		return audioCues;
	}
	
	static public Map<String, String> getDefaultNormsAssignments() {
		// Feedback is checked first, so it wins when both flags are set; the flags are read on
		// every call, so the answer follows the current feature list.
		if (FeatureList.getInstance().hasFeature("MOBILITY_FEEDBACK")) {
			return TestTypesFeedback.getInstance().getDefaultNormAssignments();
		}
		else if (FeatureList.getInstance().hasFeature("MOBILITY_LAB_KINEMATICS")) {
			return TestTypesMoveo.getInstance().getDefaultNormAssignments();
		}

		return TestTypesMobilityLab.getInstance().getDefaultNormAssignments();
	}
	
	/**
	 * Uses the same flag precedence as getDefaultNormsAssignments and returns the chosen
	 * provider's own list.
	 */
	static public List<TestDefinition> getDefaultTestDefinitions() {
		if (FeatureList.getInstance().hasFeature("MOBILITY_FEEDBACK")) {
			return TestTypesFeedback.getInstance().getTestDefinitions();
		}
		else if (FeatureList.getInstance().hasFeature("MOBILITY_LAB_KINEMATICS")) {
			return TestTypesMoveo.getInstance().getTestDefinitions();
		}

		return TestTypesMobilityLab.getInstance().getTestDefinitions();
	}
	
	static public TestDefinition getDefaultTestDefinition(String testName, String testCondition) {
		TestDefinition testDefinition = null;
		
		// Matching is exact and case-sensitive on both name and condition, and the first match
		// wins; the result is null when nothing matches, and a null testName throws
		// NullPointerException.
		for (TestDefinition testDef : getDefaultTestDefinitions()) {
			if (testName.equals(testDef.getTestName()) && 
				testCondition.equals(testDef.getConditionName())) {
				
				testDefinition = testDef;
				break;
			}
		}
		
		return testDefinition;
	}
	
	/**
	 * A test is added by the user when no default test has its name and condition (as
	 * TestSequenceUtil.isAddedByUser decides for sequences).
	 */
	static public boolean isAddedByUser(TestDefinition testDefinition) {
		// Each call scans the whole default list, so the answer depends on which feature flags are
		// active.
		return getDefaultTestDefinition(testDefinition.getTestName(),
				testDefinition.getConditionName()) == null;
	}

	static public List<String> getRequireConditionLeftRightTestTypes() {
		return TestTypesMobilityLab.getRequireLeftRightConditionTestTypes();
	}

	static public TestDefinition getTestDefinition(Study study, String testName, String testCondition) {
		// Defaults to true, so a match found only in the default library is copied into the study.
		boolean createStudyEntry = true;
		return getTestDefinition(study, testName, testCondition, createStudyEntry);
	}
	
	static public TestDefinition getTestDefinition(Study study, String testName, String testCondition, boolean createStudyEntry) {

		TestDefinition testDefinition = null;
		
		//First look in the study specific library
		for (TestDefinition testDef : study.provideTestDefinitions()) {
			// The study's own definitions take priority over a default with the same name and
			// condition.
			if (testName.equals(testDef.getTestName()) && testCondition.equals(testDef.getConditionName())){
				testDefinition = testDef;
				break;					
			}
		}
		
		if (testDefinition != null) {
			return testDefinition;
		}
		
		// Look in the system (default) library
		for (TestDefinition testDef : getDefaultTestDefinitions()) {
			if (testName.equals(testDef.getTestName()) && testCondition.equals(testDef.getConditionName())) {
				testDefinition = testDef;
				break;
			}
		}
		
		if(testDefinition == null) {
			return null;
		}
		
		//Do we want to automatically create a study entry for the library entry?
		if (createStudyEntry) {
			// The caller receives the copy that ModelProvider persists, not the library entry;
			// with createStudyEntry false the default entry itself is returned.
			testDefinition = ModelProvider.getInstance().copyAndPersistTestDefinition(study, testDefinition);
		}
		
		return testDefinition;
	}
	
	static public List<TestDefinition> getTestDefinitions(Study study, boolean onlyIncludeAddableTrials) {
		List<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
		// Working on a new list lets the iterator removal below leave the study's own collection
		// unchanged.
		testDefinitions.addAll(study.provideTestDefinitions());
		
		if (onlyIncludeAddableTrials) {
			Iterator<TestDefinition> iter  = testDefinitions.iterator();
			while (iter.hasNext()) {
				TestDefinition testDefinition = iter.next();
				// ICTSIB trials are not treated as addable
				if (testDefinition.getTestName().equals("ICTSIB")) {
					iter.remove();
				}
			}
		}
		
		// Sort test definitions by name and condition
		Collections.sort(testDefinitions, ModelProvider.getInstance().new TestDefinitionByNameAndCondition());
		
		return testDefinitions;		
	}
	
	/**
	 * Returns the sorted test types for the active feature set,
	 * including the Custom Test option.
	 */
	static public List<String> getTestTypes() {
		List<String> testTypes = new ArrayList<String>();
		
		if (FeatureList.getInstance().hasFeature("MOBILITY_FEEDBACK")) {
			testTypes.addAll(TestTypesFeedback.getInstance().getTestTypes());
		}
		else if (FeatureList.getInstance().hasFeature("MOBILITY_LAB_KINEMATICS")) {
			testTypes.addAll(TestTypesMoveo.getInstance().getTestTypes());
		}
		else {
			testTypes.addAll(TestTypesMobilityLab.getInstance().getTestTypes());
		}
		
		// add the Custom Test option
		testTypes.add(CUSTOM);
		// sort the list of test names
		Collections.sort(testTypes);
	
		return testTypes;
	}
	
	static public List<List<String>> getTestTypesAsList(Study study, boolean onlyIncludeAddableTrials) {
		// Builds three parallel lists of names, conditions and labels, where index i of each
		// describes the same definition in sorted order.
		List<String> testNames = new ArrayList<String>();
		List<String> conditionNames = new ArrayList<String>();
		List<String> testLabels = new ArrayList<String>();
		
		List<TestDefinition> testDefinitions = getTestDefinitions(study, onlyIncludeAddableTrials);
	
		for (TestDefinition testDefinition : testDefinitions) {
			String testName = testDefinition.getTestName();
			String conditionName = testDefinition.getConditionName();
			String testLabel = testName;

			//We don't need the label "default" appended to any test
			if (!conditionName.equals("default")) {
				testLabel += " (" + conditionName + ")";
			}
			
			testLabels.add(testLabel);
			testNames.add(testName);
			conditionNames.add(conditionName);
		}
		
		List<List<String>> returnValue = new ArrayList<List<String>>();
		returnValue.add(testNames);
		returnValue.add(conditionNames);
		returnValue.add(testLabels);
		
		return returnValue;
	}
	
	static public Map<String, List<String>> getTestTypesAsMap(Study study) {
		// Defaults to excluding ICTSIB entries.
		boolean onlyIncludeAddableTrials = true;
		return getTestTypesAsMap(study, onlyIncludeAddableTrials);
	}
	
	static public Map<String, List<String>> getTestTypesAsMap(Study study, boolean onlyIncludeAddableTrials) {
		Map<String, List<String>> testTypeMap = new HashMap<String, List<String>>();
		
		List<TestDefinition> testDefinitions = getTestDefinitions(study, onlyIncludeAddableTrials);
		
		for (TestDefinition testDefinition : testDefinitions) {
			// Conditions for each name are appended in the order of the sorted list, and a
			// repeated name and condition pair is added twice; the HashMap keeps no order for its
			// keys.
			if (!testTypeMap.containsKey(testDefinition.getTestName())) {
				testTypeMap.put(testDefinition.getTestName(), new ArrayList<String>());
			}
			testTypeMap.get(testDefinition.getTestName()).add(testDefinition.getConditionName());
		}
		
		return testTypeMap;
	}
	
	static public List<String[]> getTestTypesAsStringArray(Study study) {
		boolean onlyIncludeAddableTrials = true;
		return getTestTypesAsStringArray(study, onlyIncludeAddableTrials);
	}
	
	static public List<String[]> getTestTypesAsStringArray(Study study, boolean onlyIncludeAddableTrials) {
		List<List<String>> testTypes = getTestTypesAsList(study, onlyIncludeAddableTrials);
		
		List<String[]> returnValue = new ArrayList<String[]>();
		// Index 0, 1 and 2 hold the names, conditions and labels, in the same order
		// getTestTypesAsList returns them.
		returnValue.add(testTypes.get(0).toArray(new String[testTypes.get(0).size()]));
		returnValue.add(testTypes.get(1).toArray(new String[testTypes.get(1).size()]));
		returnValue.add(testTypes.get(2).toArray(new String[testTypes.get(2).size()]));
		return returnValue;
	}
	
	static public void persistDefaultTestDefinitions(Study study) {
		List<TestDefinition> defaultTestDefinitions = getDefaultTestDefinitions();
		// On each run one new domain TestDefinition is created and attached to the study per
		// default entry; the provider's defaults serve only as the source of the copy.
		defaultTestDefinitions.stream().forEach(d -> { 
			TestDefinition testDefinition = Domain.create(TestDefinition.class);
			testDefinition.copy(d, true);
			testDefinition.setStudy(study);
		});
	}
	
	static public void persistDefaultTestSequences(Study study) {
		// Follows the same pattern for the default sequences from TestSequenceUtil, creating one
		// new ProtocolDefinition per entry.
		List<ProtocolDefinition> defaultTestSequences = TestSequenceUtil.getDefaultTestSequenceDefinitions();
		defaultTestSequences.stream().forEach(s -> {
			ProtocolDefinition sequence = Domain.create(ProtocolDefinition.class);
			sequence.copy(s);
			sequence.setStudy(study);
		});
	}
}
