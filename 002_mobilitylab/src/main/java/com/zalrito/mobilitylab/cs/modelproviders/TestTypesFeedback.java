/*
 * Supplies the test catalogue used with the mobility feedback feature: only the open-ended Walk
 * test. A lazily created shared instance serves it. Each getter builds its static collection on
 * the first call and returns that same mutable collection every time after.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestTypesFeedback implements TestTypes {
	static TestTypesFeedback instance = null;

	static Map<String, String> defaultNormAssignments = null;

	static List<TestDefinition> testDefinitions = null;

	static List<String> testTypes = null;

	public static TestTypesFeedback getInstance() {
		if (instance == null) {
			instance = new TestTypesFeedback();
		}
		return instance;
	}

	/**
	 * Maps test "Walk" to the condition "Open Ended"; any other test name gets null from the map.
	 */
	@Override
	public Map<String, String> getDefaultNormAssignments() {
		if (defaultNormAssignments != null) {
			return defaultNormAssignments;
		}
		defaultNormAssignments = new HashMap<String, String>();

		defaultNormAssignments.put("Walk", "Open Ended");

		return defaultNormAssignments;
	}

	@Override
	public List<TestDefinition> getTestDefinitions() {
		if (testDefinitions != null) {
			return testDefinitions;
		}
		// Filled once with a single definition, taken from TestTypesMobilityLab's open-ended walk.
		testDefinitions = new ArrayList<TestDefinition>();

		// Walk
		TestTypesMobilityLab.getInstance();
		testDefinitions.add(TestTypesMobilityLab
				.getOpenEndedWalkTestDefinition());

		return testDefinitions;
	}

	@Override
	public List<String> getTestTypes() {
		if (testTypes != null) {
			return testTypes;
		}
		testTypes = new ArrayList<String>();

		// "Walk" is the only type, matching the single definition and single norm assignment
		// above.
		testTypes.add("Walk");

		return testTypes;
	}
}
