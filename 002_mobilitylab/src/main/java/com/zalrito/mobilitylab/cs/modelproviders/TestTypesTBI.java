/*
 * Supplies a fixed catalogue of TBI test names and condition labels through the TestTypes
 * interface, reached through one lazily created shared instance. Each getter builds its collection
 * on its first call, keeps it in a static field and returns that same object on every later call.
 * A change a caller makes to a returned list or map is therefore seen by all later callers. The
 * caches are static rather than per instance, so they are shared even when more than one
 * TestTypesTBI is constructed directly.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class houses all of the hard-coded TBI test types
 * and is used in populating the initial set of library test
 * definitions.
 */
public class TestTypesTBI implements TestTypes { 

	// test names + conditions
	public static final String TBI_HEAD_EYES_SEPARATE_SIDE_SIDE = "Head and Eyes Separate:Side-Side";
	public static final String TBI_HEAD_EYES_SEPARATE_UP_DOWN = "Head and Eyes Separate:Up-Down";
	public static final String TBI_HEAD_EYES_TOGETHER_SIDE_SIDE = "Head and Eyes Together:Side-Side";
	public static final String TBI_HEAD_EYES_TOGETHER_UP_DOWN = "Head and Eyes Together:Up-Down";
	public static final String TBI_BALANCE_HEAD_TURNS_SIDE_SIDE = "Balance with Head Turns:Side-Side";
	public static final String TBI_BALANCE_HEAD_TURNS_UP_DOWN = "Balance with Head Turns:Up-Down";
	public static final String TBI_WALKING_HEAD_TURNS_SIDE_SIDE = "Walking with Head Turns:Side-Side";
	public static final String TBI_WALKING_HEAD_TURNS_UP_DOWN = "Walking with Head Turns:Up-Down";
	/**
	 * From here on the names have no colon part, unlike the eight above, which join a test name
	 * and a direction such as Side-Side or Up-Down with a colon.
	 */
	public static final String TBI_HORIZONTAL_STANDING = "Horizontal Standing";
	public static final String TBI_VERTICAL_STANDING = "Vertical Standing";
	public static final String TBI_HORIZONTAL_WALKING = "Horizontal Walking";
	public static final String TBI_VERTICAL_WALKING = "Vertical Walking";
	public static final String TBI_CORE_HORIZONTAL_STANDING = "Core Horizontal Standing";
	public static final String TBI_CORE_VERTICAL_STANDING = "Core Vertical Standing";
	public static final String TBI_CORE_HORIZONTAL_WALKING = "Core Horizontal Walking";
	public static final String TBI_CORE_VERTICAL_WALKING = "Core Vertical Walking";
	
	// conditions names
	public static final String TBI_SIT_IN_STABLE_CHAIR = "Sit in a stable chair";
	public static final String TBI_STAND_ON_FIRM_GROUND = "Stand on firm ground";
	/**
	 * From here the prefix of the constant name ties each label to one of the tests above, for
	 * example BALANCE_HEAD_TURNS to the Balance with Head Turns names, but the label strings carry
	 * no such prefix.
	 */
	public static final String TBI_HEAD_EYES_SEPARATE_STAND_ON_PILLOW = "Stand on a pillow";
	public static final String TBI_HEAD_EYES_TOGETHER_STAND_WITH_PATTERN = "Stand on firm ground with plaid picture in front of you";
	public static final String TBI_BALANCE_HEAD_TURNS_FIRM_SURFACE_EYES_OPEN = "Firm surface, eyes open";
	public static final String TBI_BALANCE_HEAD_TURNS_FIRM_SURFACE_EYES_CLOSED = "Firm surface, eyes closed";
	public static final String TBI_BALANCE_HEAD_TURNS_PILLOW_EYES_CLOSED = "Pillow, eyes closed";
	public static final String TBI_WALKING_HEAD_TURNS_WITH_HEAD_TURNS = "Walking with head turns";
	public static final String TBI_WALKING_HEAD_TURNS_WITH_GAZE_STABILIZATION = "Walking with head turns and gaze stabilization";
	public static final String TBI_WALKING_HEAD_TURNS_HEEL_TOE = "Walking heel to toe with head turns";
	
	/**
	 * Stays null until the first getInstance call; it is package-visible and non-final, so code in
	 * the same package can replace it.
	 */
	static TestTypesTBI instance = null;
	/**
	 * Creates the instance on first use and returns that same one on every later call.
	 */
	public static TestTypesTBI getInstance() {
		if (instance == null) {
			instance = new TestTypesTBI();
		}
		return instance;
	}
	
	/**
	 * Cache shared by all instances; null means the map has not been built yet.
	 */
	static Map<String, String> defaultNormAssignments = null;
	@Override
	public Map<String, String> getDefaultNormAssignments() {
		// A cache hit returns the map stored earlier, not a copy.
		if (defaultNormAssignments != null) {
			return defaultNormAssignments;
		}

		defaultNormAssignments = new HashMap<String, String>();
		// TODO: Assign short test names to the custom TBI norm groups
		
		return defaultNormAssignments;
	}
	
	/**
	 * Cache shared by all instances; null means the list has not been built yet, and after that it
	 * is never rebuilt.
	 */
	static List<TestDefinition> testDefinitions = null;
	@Override
	public List<TestDefinition> getTestDefinitions() {
		// A cache hit returns the list stored earlier, not a copy.
		if (testDefinitions != null) {
			return testDefinitions;
		}

		testDefinitions = new ArrayList<TestDefinition>();
		//TODO: add all test definitions and corresponding labels.

		return testDefinitions;
	}
	
	/**
	 * Cache shared by all instances; null means the list has not been built yet.
	 */
	static List<String> testTypes = null;
	@Override
	public List<String> getTestTypes() {
		if (testTypes != null) {
			return testTypes;
		}

		// Filled once with the sixteen test-name constants in declaration order; the list is
		// returned directly, so sorting it or adding to it changes what every later call returns.
		testTypes = new ArrayList<String>();
		testTypes.add(TBI_HEAD_EYES_SEPARATE_SIDE_SIDE);
		testTypes.add(TBI_HEAD_EYES_SEPARATE_UP_DOWN);
		testTypes.add(TBI_HEAD_EYES_TOGETHER_SIDE_SIDE);
		testTypes.add(TBI_HEAD_EYES_TOGETHER_UP_DOWN);
		testTypes.add(TBI_BALANCE_HEAD_TURNS_SIDE_SIDE);
		testTypes.add(TBI_BALANCE_HEAD_TURNS_UP_DOWN);
		testTypes.add(TBI_WALKING_HEAD_TURNS_SIDE_SIDE);
		testTypes.add(TBI_WALKING_HEAD_TURNS_UP_DOWN);
		testTypes.add(TBI_HORIZONTAL_STANDING);
		testTypes.add(TBI_VERTICAL_STANDING);
		testTypes.add(TBI_HORIZONTAL_WALKING);
		testTypes.add(TBI_VERTICAL_WALKING);
		testTypes.add(TBI_CORE_HORIZONTAL_STANDING);
		testTypes.add(TBI_CORE_VERTICAL_STANDING);
		testTypes.add(TBI_CORE_HORIZONTAL_WALKING);
		testTypes.add(TBI_CORE_VERTICAL_WALKING);
		//TODO: add all test descriptions and corresponding labels.

		return testTypes;
	}
}
