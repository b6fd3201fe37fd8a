/*
 * Helpers for test sequences, stored as ProtocolDefinition objects whose test names, conditions
 * and iteration counts form parallel lists. Lookups check a study's own definitions first and then
 * a lazily built default list. That default list is either empty or the three built-in sequences,
 * depending on a feature flag. The update methods keep those parallel lists aligned when a test is
 * deleted or renamed, and rename session types when a sequence is renamed. Every method is static
 * and works on the Study it is given.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.FeatureList;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.List;

public class TestSequenceUtil {
	/**
	 * Shared cache for the defaults, filled on first use. The same list instance is returned each
	 * time, so changes a caller makes to it are seen by all later callers.
	 */
	private static ArrayList<ProtocolDefinition> defaultTestSequences = null;

	public static final String DELIMITER = "::";

	public static final String CTSIB = "CTSIB";

	public static final String ROMBERG_QUOTIENT = "Romberg Quotient";

	public static final String MBESS = "mBESS";

	/**
	 * The feature check runs only on the first call. Whatever it picks, an empty list or the three
	 * built-ins, stays fixed for the rest of the process.
	 */
	public static ArrayList<ProtocolDefinition> getDefaultTestSequenceDefinitions() {
		if (defaultTestSequences == null) {
			if (FeatureList.getInstance().hasFeature("MOBILITY_FEEDBACK")) {
				defaultTestSequences = new ArrayList<ProtocolDefinition>();
			} else {
				defaultTestSequences = loadDefaultProtocolDefinitionsV2();
			}
		}
		return defaultTestSequences;
	}

	public static ProtocolDefinition getTestSequenceDefinition(Study study,
			String sequenceName) {
		ProtocolDefinition testSequenceDefinition = null;
		// This loop has no break, so if the study holds two definitions with the same name, the
		// last one wins. The list searched includes deleted definitions, the same list
		// getTestSequences uses when includeDeleted is true.
		for (ProtocolDefinition sequenceDef : study.getProtocolDefinitions()) {
			if (sequenceName.equals(sequenceDef.getName())) {
				testSequenceDefinition = sequenceDef;
			}
		}
		if (testSequenceDefinition != null) {
			return testSequenceDefinition;
		}
		// Falls back to the defaults only when the study has no match, and here the first match
		// wins.
		for (ProtocolDefinition sequenceDef : getDefaultTestSequenceDefinitions()) {
			if (sequenceName.equals(sequenceDef.getName())) {
				testSequenceDefinition = sequenceDef;
				break;
			}
		}
		// Returns null after logging, so callers must handle null. A null sequenceName throws at
		// equals before this point.
		if (testSequenceDefinition == null) {
			Registry.impl(LoggingDelegate.class)
					.logError("Could not find matching test sequence definition for sequence with name: "
							+ sequenceName);
		}
		return testSequenceDefinition;
	}

	/**
	 * The index in sequenceNames of the sequence last chosen in the add/edit session dialogs
	 * ("current_test_sequence_type"), or 0 when that one is not among them.
	 */
	public static int getCurrentSelectedIndex(Study study, String[] sequenceNames) {
		String current = MobilityLabPropertyManager.getInstance()
				.getPropertyValue("current_test_sequence_type");
		int index = MobilityLabPropertyManager.findIndex(sequenceNames, current);
		// Even an empty sequenceNames gives 0, which is not a valid index into it.
		return index < 0 ? 0 : index;
	}

	public static String[] getTestSequenceDefinitionsAsStringArray(Study study) {
		return getTestSequenceDefinitionsAsStringArray(study, true);
	}

	/**
	 * Names come out in the same order as getTestSequences and never include deleted sequences.
	 * With includeICTSIB false, every entry named CTSIB is left out.
	 */
	public static String[] getTestSequenceDefinitionsAsStringArray(Study study,
			boolean includeICTSIB) {
		ArrayList<String> testSequenceNames = new ArrayList<String>();
		ArrayList<ProtocolDefinition> testSequenceDefinitions = getTestSequences(
				study, includeICTSIB, false);
		for (ProtocolDefinition sequenceDefinition : testSequenceDefinitions) {
			String sequenceName = sequenceDefinition.getName();
			testSequenceNames.add(sequenceName);
		}
		return testSequenceNames.toArray(new String[testSequenceNames.size()]);
	}

	public static ArrayList<ProtocolDefinition> getTestSequences(Study study) {
		return getTestSequences(study, true, false);
	}

	public static ArrayList<ProtocolDefinition> getTestSequences(Study study,
			boolean includeICTSIB, boolean includeDeleted) {
		ArrayList<ProtocolDefinition> testSequenceDefinitions = new ArrayList<ProtocolDefinition>();
		if (includeDeleted) {
			// getProtocolDefinitions includes deleted definitions, while
			// provideProtocolDefinitions is the list used when they are excluded.
			testSequenceDefinitions.addAll(study.getProtocolDefinitions());
		} else {
			testSequenceDefinitions.addAll(study.provideProtocolDefinitions());
		}
		if (!includeICTSIB) {
			// Walks backwards so that removing index i does not shift entries still to be checked.
			// For example, with CTSIB at both 1 and 2, removing 2 first leaves 1 in place.
			for (int i = testSequenceDefinitions.size() - 1; i >= 0; i--) {
				if (CTSIB.equals(testSequenceDefinitions.get(i).getName())) {
					testSequenceDefinitions.remove(i);
				}
			}
		}
		return testSequenceDefinitions;
	}

	/**
	 * Compares by name only. A study definition that shares a name with a default counts as not
	 * user-added. With the feature-flag empty defaults, every definition counts as user-added.
	 */
	public static boolean isAddedByUser(
			ProtocolDefinition testSequenceDefinition) {
		ArrayList<ProtocolDefinition> sequenceDefinitions = TestSequenceUtil
				.getDefaultTestSequenceDefinitions();
		for (ProtocolDefinition defaultDefinition : sequenceDefinitions) {
			if (defaultDefinition.getName()
					.equals(testSequenceDefinition.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds three hidden definitions. In each one the name, condition and iteration strings are
	 * split on DELIMITER into parallel lists of equal length: CTSIB has four entries, mBESS three
	 * and Romberg Quotient two.
	 */
	private static ArrayList<ProtocolDefinition> loadDefaultProtocolDefinitionsV2() {
		ArrayList<ProtocolDefinition> protocolDefinitions = new ArrayList<ProtocolDefinition>();
		ProtocolDefinition protocolDefinition = new ProtocolDefinition();

		// CTSIB
		protocolDefinition = new ProtocolDefinition();
		protocolDefinition.setName(CTSIB);
		protocolDefinition.setVisible(false);

		// Four "Sway" entries pair by position with the four conditions below and the four
		// iteration counts of 1.
		protocolDefinition.setTestNames("Sway::Sway::Sway::Sway");
		protocolDefinition
				.setTestConditions("Feet Apart, Eyes Open, Firm Surface::Feet Apart, Eyes Closed, Firm Surface::Feet Apart, Eyes Open, Foam Surface::Feet Apart, Eyes Closed, Foam Surface");
		protocolDefinition.setTestIterations("1" + DELIMITER + "1" + DELIMITER
				+ "1" + DELIMITER + "1");

		protocolDefinitions.add(protocolDefinition);

		// mBESS
		protocolDefinition = new ProtocolDefinition();
		protocolDefinition.setName(MBESS);
		protocolDefinition.setVisible(false);

		protocolDefinition.setTestNames("Sway::Sway::Sway");
		protocolDefinition
				.setTestConditions("Feet Together, Eyes Closed, Firm Surface::Tandem Feet, Eyes Closed, Firm Surface::One Foot, Eyes Closed, Firm Surface");
		protocolDefinition.setTestIterations("1" + DELIMITER + "1" + DELIMITER
				+ "1");

		protocolDefinitions.add(protocolDefinition);

		// Romberg Quotient
		protocolDefinition = new ProtocolDefinition();
		protocolDefinition.setName(ROMBERG_QUOTIENT);
		protocolDefinition.setVisible(false);

		protocolDefinition.setTestNames("Sway::Sway");
		protocolDefinition
				.setTestConditions("Feet Apart, Eyes Open, Firm Surface::Feet Apart, Eyes Closed, Firm Surface");
		protocolDefinition.setTestIterations("1" + DELIMITER + "1");

		protocolDefinitions.add(protocolDefinition);

		return protocolDefinitions;
	}

	/**
	 * For every non-deleted sequence, removes each step whose test name and condition both match
	 * testDefinition. It removes the entry at the same index from all three parallel lists, then
	 * writes the lists back.
	 */
	public static void updateTestSequenceDeleteTest(Study study,
			TestDefinition testDefinition) {
		List<String> testNames;
		List<String> testConditions;
		List<Integer> testIterations;
		boolean inSequence;
		for (ProtocolDefinition sequence : study.provideProtocolDefinitions()) {
			testNames = sequence.provideTestNames();
			testConditions = sequence.provideTestConditions();
			testIterations = sequence.provideTestIterations();
			// highest index first, so removals don't shift pending indices
			List<Integer> matches = new ArrayList<Integer>();
			inSequence = false;
			for (int i = 0; i < testNames.size(); i++) {
				String testName = testNames.get(i);
				String testCondition = testConditions.get(i);
				if (testName.equals(testDefinition.getTestName())
						&& testCondition.equals(testDefinition
								.getConditionName())) {
					// Inserting at the front stores matches in descending order. Matches at 1 and
					// 3 become [3, 1], so removing 3 first leaves index 1 still pointing at the
					// right entry.
					matches.add(0, i);
					inSequence = true;
				}
			}
			if (inSequence) {
				for (Integer match : matches) {
					// intValue() forces remove(int), which removes by index. On the Integer
					// iteration list, remove(Integer) would instead remove the first element equal
					// to that value.
					testNames.remove(match.intValue());
					testConditions.remove(match.intValue());
					testIterations.remove(match.intValue());
				}

				// Written back only when something was removed; sequences without a match are left
				// untouched.
				sequence.putTestNames(testNames.toArray(new String[testNames
						.size()]));
				sequence.putTestConditions(testConditions
						.toArray(new String[testConditions.size()]));
				sequence.putTestIterations(testIterations
						.toArray(new Integer[testIterations.size()]));
			}
		}
	}

	/**
	 * Renames the type of every session in the study whose type exactly equals oldSequenceName.
	 * The protocol definitions themselves are not renamed here, and a session with a null type
	 * throws.
	 */
	public static void updateTestSequenceName(Study study,
			String newSequenceName, String oldSequenceName) {
		List<Session> sessions = study.provideSessions();
		for (Session session : sessions) {
			if (session.getType().equals(oldSequenceName)) {
				session.setType(newSequenceName);
			}
		}
	}

	/**
	 * Renames matching steps in every non-deleted sequence. A step matches on originalTestName.
	 * When newConditionName is non-null, its condition must also equal originalConditionName. When
	 * newConditionName is null, every condition of that test matches and only the test name
	 * changes.
	 */
	public static void updateTestSequenceTestName(Study study,
			String originalTestName, String originalConditionName,
			String newTestName, String newConditionName) {
		List<String> testNames;
		List<String> conditionNames;
		ArrayList<ProtocolDefinition> testSequences = new ArrayList<>();
		testSequences.addAll(study.provideProtocolDefinitions());
		for (ProtocolDefinition testSequence : testSequences) {
			testNames = testSequence.provideTestNames();
			conditionNames = testSequence.provideTestConditions();
			for (int i = 0; i < testNames.size(); i++) {
				String testName = testNames.get(i);
				String conditionName = conditionNames.get(i);
				if (testName.equals(originalTestName)) {
					if ((newConditionName == null)
							|| conditionName.equals(originalConditionName)) {
						if (!testName.equals(newTestName)) {
							Log.getInstance().logInfo(
									"Updating test sequence test name at offset "
											+ i + " from " + testName + " to "
											+ newTestName);
							testNames.set(i, newTestName);
						}

						// The & evaluates both sides. equals(null) is false, so with a null
						// newConditionName the condition is never changed.
						if ((newConditionName != null)
								& !conditionName.equals(newConditionName)) {
							Log.getInstance()
									.logInfo(
											"Updating test sequence condition name at offset "
													+ i + " from "
													+ conditionName + " to "
													+ newConditionName);
							conditionNames.set(i, newConditionName);
						}
					}
				}
			}
			// Both lists are written back for every sequence, even when nothing in it changed.
			testSequence.putTestNames(testNames.toArray(new String[0]));
			testSequence.putTestConditions(conditionNames
					.toArray(new String[0]));
		}
	}

}
