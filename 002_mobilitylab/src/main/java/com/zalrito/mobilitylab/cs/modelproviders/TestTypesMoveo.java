/*
 * Supplies this provider's test catalogue: the test type names, the test definitions with their
 * timing and HTML instructions, the default norm assignments, and a lookup from range-of-motion
 * condition names to joint identifiers. Each public list or map getter builds its result on first
 * call, keeps it in a static field, and hands back that same object afterwards. Test types and
 * definitions start from what TestTypesMobilityLab reports and add one Free Form test. Norm
 * assignments are taken over from that provider unchanged. The range-of-motion condition strings
 * tie together the condition list, the joint map and the per-condition definitions, so the same
 * text must appear in all three.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider object reached through getInstance. All of its cached data sits in static fields, so
 * any instance, including one made with new, reads and fills the same shared lists and maps.
 */
public class TestTypesMoveo implements TestTypes {

	/**
	 * The name constants below are plain strings. The lookups in this class compare them by String
	 * equality, through List.contains and HashMap.get. Editing the text of any constant therefore
	 * changes which stored or passed-in names still match.
	 */
	public static final String MOVEO_WALK = "MLK Walk";
	/**
	 * Name of the one test this class adds itself: getTestTypes lists it first, and
	 * getTestDefinitions appends one definition for it.
	 */
	public static final String FREE_FORM = "Free Form";
	/**
	 * Holds the same text as FREE_FORM. As a result, the Free Form definition has its test name
	 * and its condition name both equal to "Free Form". Editing only one of the two constants
	 * would make those names differ.
	 */
	public static final String FREE_FORM_DEFAULT_CONDITION = "Free Form";
	/**
	 * Calibration pose test name. The Free Form admin text refers to the same neutral Calibration
	 * Pose, which the subject holds during the silent countdown before the start tone.
	 */
	public static final String CALIBRATION_POSE = "Calibration Pose";
	public static final String CALIBRATION_POSE_I_CONDITION = "I-Pose";
	/**
	 * Test name shared by every range-of-motion definition. The 38 condition strings that follow
	 * are conditions of this one test. Each is also a key in the joint map and an entry in the
	 * condition list.
	 */
	public static final String PLANAR_ROM = "ROM";
	/**
	 * Neck conditions, one per movement plane. All three map to JOINT_NECK, whose name ends in
	 * Middle instead of a side.
	 */
	public static final String NECK_FE = "Neck - Flexion/Extension";
	public static final String NECK_LB = "Neck - Left/Right Lateral Bending";
	public static final String NECK_R = "Neck - Left/Right Rotation";
	/**
	 * Back conditions, mirroring the neck: three planes, all mapped to JOINT_BACK.
	 */
	public static final String BACK_FE = "Back - Flexion/Extension";
	public static final String BACK_LB = "Back - Left/Right Lateral Bending";
	public static final String BACK_R = "Back - Left/Right Rotation";
	/**
	 * From the shoulder onward, each movement comes as a Left and Right pair. Each side maps to
	 * the joint constant of that same side.
	 */
	public static final String SHOULDER_FE_L = "Left Shoulder - Flexion/Extension";
	public static final String SHOULDER_FE_R = "Right Shoulder - Flexion/Extension";
	public static final String SHOULDER_AA_L = "Left Shoulder - Abduction/Adduction";
	public static final String SHOULDER_AA_R = "Right Shoulder - Abduction/Adduction";
	public static final String SHOULDER_IE_L = "Left Shoulder - Internal/External Rotation";
	public static final String SHOULDER_IE_R = "Right Shoulder - Internal/External Rotation";
	public static final String ELBOW_FE_L = "Left Elbow - Flexion/Extension";
	public static final String ELBOW_FE_R = "Right Elbow - Flexion/Extension";
	public static final String ELBOW_SP_L = "Left Elbow - Supination/Pronation";
	public static final String ELBOW_SP_R = "Right Elbow - Supination/Pronation";
	public static final String WRIST_FE_L = "Left Wrist - Flexion/Extension";
	public static final String WRIST_FE_R = "Right Wrist - Flexion/Extension";
	public static final String WRIST_UR_L = "Left Wrist - Ulnar/Radial Deviation";
	public static final String WRIST_UR_R = "Right Wrist - Ulnar/Radial Deviation";
	/**
	 * Hip movements are split mostly by direction (flexion, extension, abduction, adduction), plus
	 * one rotation plane. That gives ten hip conditions, against six for the shoulder and four
	 * each for elbow, wrist, knee and ankle.
	 */
	public static final String HIP_F_L = "Left Hip - Flexion";
	public static final String HIP_F_R = "Right Hip - Flexion";
	public static final String HIP_E_L = "Left Hip - Extension";
	public static final String HIP_E_R = "Right Hip - Extension";
	public static final String HIP_AB_L = "Left Hip - Abduction";
	public static final String HIP_AB_R = "Right Hip - Abduction";
	public static final String HIP_AD_L = "Left Hip - Adduction";
	public static final String HIP_AD_R = "Right Hip - Adduction";
	public static final String HIP_IE_L = "Left Hip - Internal/External Rotation";
	public static final String HIP_IE_R = "Right Hip - Internal/External Rotation";
	public static final String KNEE_FE_L = "Left Knee - Flexion/Extension";
	public static final String KNEE_FE_R = "Right Knee - Flexion/Extension";
	public static final String KNEE_IE_L = "Left Knee - Internal/External Rotation";
	public static final String KNEE_IE_R = "Right Knee - Internal/External Rotation";
	public static final String ANKLE_DP_L = "Left Ankle - Dorsiflexion/Plantarflexion";
	public static final String ANKLE_DP_R = "Right Ankle - Dorsiflexion/Plantarflexion";
	public static final String ANKLE_EI_L = "Left Ankle - Eversion/Inversion";
	public static final String ANKLE_EI_R = "Right Ankle - Eversion/Inversion";

	/**
	 * Joint identifiers returned by getJointFromConditionName. Each is a body part and a side, or
	 * Middle, joined by a slash; there are 14 in all. Several conditions share one joint: for
	 * example, all five left-hip conditions resolve to "Hip/Left".
	 */
	public static final String JOINT_NECK = "Neck/Middle";
	public static final String JOINT_BACK = "Back/Middle";
	public static final String JOINT_SHOULDER_LEFT = "Shoulder/Left";
	public static final String JOINT_SHOULDER_RIGHT = "Shoulder/Right";
	public static final String JOINT_ELBOW_LEFT = "Elbow/Left";
	public static final String JOINT_ELBOW_RIGHT = "Elbow/Right";
	public static final String JOINT_WRIST_LEFT = "Wrist/Left";
	public static final String JOINT_WRIST_RIGHT = "Wrist/Right";
	public static final String JOINT_HIP_LEFT = "Hip/Left";
	public static final String JOINT_HIP_RIGHT = "Hip/Right";
	public static final String JOINT_KNEE_LEFT = "Knee/Left";
	public static final String JOINT_KNEE_RIGHT = "Knee/Right";
	public static final String JOINT_ANKLE_LEFT = "Ankle/Left";
	public static final String JOINT_ANKLE_RIGHT = "Ankle/Right";

	/**
	 * Singleton slot that getInstance fills on its first call.
	 */
	static TestTypesMoveo instance = null;
	/**
	 * Cache for getDefaultNormAssignments; null means not yet fetched.
	 */
	static Map<String, String> defaultNormAssignments = null;
	/**
	 * Cache for getTestDefinitions. Inside getPlanarROMTestDefinitions, a local list with the same
	 * name shadows this field, so that method never reads or writes it.
	 */
	static List<TestDefinition> testDefinitions = null;
	/**
	 * Cache for getTestTypes. supportJointAngles reads it directly.
	 */
	private static List<String> testTypes = null;
	/**
	 * Cache for getPlanarROMplanarROMTestConditions; null until the first call.
	 */
	private static List<String> planarROMConditions = null;

	/**
	 * Cache for the condition-to-joint map; null until getPlanarROMConditionToJointMap first runs.
	 */
	static Map<String, String> planarROMConditionToJointMap = null;

	/**
	 * Returns the shared instance, creating it on the first call and returning that same object on
	 * every later call.
	 */
	public static TestTypesMoveo getInstance() {
		if (instance == null)
			instance = new TestTypesMoveo();
		return instance;
	}

	/**
	 * Reports whether testType is one of the names in the cached test type list, matched by String
	 * equality. It reads the testTypes field directly and does not build it, so getTestTypes must
	 * have run before this method can answer. Example: once getTestTypes has run,
	 * supportJointAngles("Free Form") is true, because FREE_FORM is the first name added.
	 */
	public static boolean supportJointAngles(String testType) {
		return testTypes.contains(testType);
	}

	/**
	 * Takes the default norm assignments from TestTypesMobilityLab on the first call and returns
	 * that same map on later calls. This class adds no entries of its own, so its norms are
	 * whatever that provider reported at first use. If that provider returns null, nothing is
	 * cached, and the next call asks it again.
	 */
	@Override
	public Map<String, String> getDefaultNormAssignments() {
		// A non-null cache short-circuits the call, so later changes on the other provider are not
		// seen here.
		if (defaultNormAssignments != null)
			return defaultNormAssignments;
		defaultNormAssignments = TestTypesMobilityLab.getInstance().getDefaultNormAssignments();
		return defaultNormAssignments;
	}

	/**
	 * Returns the joint for a range-of-motion condition name, building the map on first use.
	 * Despite the parameter's name, the argument is matched against condition names, not test
	 * names, and the match is exact. For example, "Left Hip - Abduction" gives "Hip/Left", while
	 * the test name "ROM", a different letter case, extra spaces, or null all give null from
	 * HashMap.get.
	 */
	public String getJointFromConditionName(String testName) {
		return getPlanarROMConditionToJointMap().get(testName);
	}

	/**
	 * Builds the condition-to-joint map once and keeps it in the static field. It has 38 entries,
	 * one per condition constant, and each side-specific condition points to the joint of the same
	 * side. No key is repeated, so no put overwrites an earlier one.
	 */
	private Map<String, String> getPlanarROMConditionToJointMap() {
		// Later calls return the cached map without rebuilding it.
		if (planarROMConditionToJointMap != null)
			return planarROMConditionToJointMap;
		// A HashMap keeps no order. Callers that need conditions in display order should read
		// getPlanarROMplanarROMTestConditions, and use this map only to resolve joints.
		planarROMConditionToJointMap = new HashMap<String, String>();
		// The three neck planes share the Middle neck joint, and the three back planes that follow
		// share the Middle back joint.
		planarROMConditionToJointMap.put(NECK_FE, JOINT_NECK);
		planarROMConditionToJointMap.put(NECK_LB, JOINT_NECK);
		planarROMConditionToJointMap.put(NECK_R, JOINT_NECK);
		planarROMConditionToJointMap.put(BACK_FE, JOINT_BACK);
		planarROMConditionToJointMap.put(BACK_LB, JOINT_BACK);
		planarROMConditionToJointMap.put(BACK_R, JOINT_BACK);
		// Each side's three shoulder movements resolve to that side's shoulder joint. Example:
		// SHOULDER_IE_R gives "Shoulder/Right".
		planarROMConditionToJointMap.put(SHOULDER_FE_L, JOINT_SHOULDER_LEFT);
		planarROMConditionToJointMap.put(SHOULDER_FE_R, JOINT_SHOULDER_RIGHT);
		planarROMConditionToJointMap.put(SHOULDER_AA_L, JOINT_SHOULDER_LEFT);
		planarROMConditionToJointMap.put(SHOULDER_AA_R, JOINT_SHOULDER_RIGHT);
		planarROMConditionToJointMap.put(SHOULDER_IE_L, JOINT_SHOULDER_LEFT);
		planarROMConditionToJointMap.put(SHOULDER_IE_R, JOINT_SHOULDER_RIGHT);
		// Elbow flexion/extension and supination/pronation both resolve to the elbow of the
		// matching side.
		planarROMConditionToJointMap.put(ELBOW_FE_L, JOINT_ELBOW_LEFT);
		planarROMConditionToJointMap.put(ELBOW_FE_R, JOINT_ELBOW_RIGHT);
		planarROMConditionToJointMap.put(ELBOW_SP_L, JOINT_ELBOW_LEFT);
		planarROMConditionToJointMap.put(ELBOW_SP_R, JOINT_ELBOW_RIGHT);
		// Both wrist planes resolve to the wrist of the matching side.
		planarROMConditionToJointMap.put(WRIST_FE_L, JOINT_WRIST_LEFT);
		planarROMConditionToJointMap.put(WRIST_FE_R, JOINT_WRIST_RIGHT);
		planarROMConditionToJointMap.put(WRIST_UR_L, JOINT_WRIST_LEFT);
		planarROMConditionToJointMap.put(WRIST_UR_R, JOINT_WRIST_RIGHT);
		// Five hip conditions per side, all resolving to that side's hip joint. Hip therefore has
		// the most keys of any joint.
		planarROMConditionToJointMap.put(HIP_F_L, JOINT_HIP_LEFT);
		planarROMConditionToJointMap.put(HIP_F_R, JOINT_HIP_RIGHT);
		planarROMConditionToJointMap.put(HIP_E_L, JOINT_HIP_LEFT);
		planarROMConditionToJointMap.put(HIP_E_R, JOINT_HIP_RIGHT);
		planarROMConditionToJointMap.put(HIP_AB_L, JOINT_HIP_LEFT);
		planarROMConditionToJointMap.put(HIP_AB_R, JOINT_HIP_RIGHT);
		planarROMConditionToJointMap.put(HIP_AD_L, JOINT_HIP_LEFT);
		planarROMConditionToJointMap.put(HIP_AD_R, JOINT_HIP_RIGHT);
		planarROMConditionToJointMap.put(HIP_IE_L, JOINT_HIP_LEFT);
		planarROMConditionToJointMap.put(HIP_IE_R, JOINT_HIP_RIGHT);
		// Both knee planes resolve to the knee of the matching side.
		planarROMConditionToJointMap.put(KNEE_FE_L, JOINT_KNEE_LEFT);
		planarROMConditionToJointMap.put(KNEE_FE_R, JOINT_KNEE_RIGHT);
		planarROMConditionToJointMap.put(KNEE_IE_L, JOINT_KNEE_LEFT);
		planarROMConditionToJointMap.put(KNEE_IE_R, JOINT_KNEE_RIGHT);
		// Both ankle planes resolve to the ankle of the matching side, which completes the 38
		// entries.
		planarROMConditionToJointMap.put(ANKLE_DP_L, JOINT_ANKLE_LEFT);
		planarROMConditionToJointMap.put(ANKLE_DP_R, JOINT_ANKLE_RIGHT);
		planarROMConditionToJointMap.put(ANKLE_EI_L, JOINT_ANKLE_LEFT);
		planarROMConditionToJointMap.put(ANKLE_EI_R, JOINT_ANKLE_RIGHT);
		// This is the map that getJointFromConditionName reads. A condition added to the list or
		// to the definitions also needs an entry here, or its joint lookup returns null.
		return planarROMConditionToJointMap;
	}

	/**
	 * Returns the 38 range-of-motion condition names, building the list on first call. The order
	 * runs neck, back, shoulder, elbow, wrist, hip, knee, ankle, with left before right within
	 * each pair. The same list object is handed out every time, so a caller that changes it
	 * changes what every later caller sees.
	 */
	public List<String> getPlanarROMplanarROMTestConditions() {
		// A cached list is returned as-is, so entries are built only once per process.
		if (planarROMConditions != null)
			return planarROMConditions;
		// ArrayList keeps insertion order, so the add sequence below is the order callers receive.
		planarROMConditions = new ArrayList<String>();
		// This sequence matches the order of the definitions built by getPlanarROMTestDefinitions
		// and of the puts in the joint map. Keeping the three in step makes index-based pairing
		// between them line up.
		planarROMConditions.add(NECK_FE);
		planarROMConditions.add(NECK_LB);
		planarROMConditions.add(NECK_R);
		planarROMConditions.add(BACK_FE);
		planarROMConditions.add(BACK_LB);
		planarROMConditions.add(BACK_R);
		planarROMConditions.add(SHOULDER_FE_L);
		planarROMConditions.add(SHOULDER_FE_R);
		planarROMConditions.add(SHOULDER_AA_L);
		planarROMConditions.add(SHOULDER_AA_R);
		planarROMConditions.add(SHOULDER_IE_L);
		planarROMConditions.add(SHOULDER_IE_R);
		planarROMConditions.add(ELBOW_FE_L);
		planarROMConditions.add(ELBOW_FE_R);
		planarROMConditions.add(ELBOW_SP_L);
		planarROMConditions.add(ELBOW_SP_R);
		planarROMConditions.add(WRIST_FE_L);
		planarROMConditions.add(WRIST_FE_R);
		planarROMConditions.add(WRIST_UR_L);
		planarROMConditions.add(WRIST_UR_R);
		planarROMConditions.add(HIP_F_L);
		planarROMConditions.add(HIP_F_R);
		planarROMConditions.add(HIP_E_L);
		planarROMConditions.add(HIP_E_R);
		planarROMConditions.add(HIP_AB_L);
		planarROMConditions.add(HIP_AB_R);
		planarROMConditions.add(HIP_AD_L);
		planarROMConditions.add(HIP_AD_R);
		planarROMConditions.add(HIP_IE_L);
		planarROMConditions.add(HIP_IE_R);
		planarROMConditions.add(KNEE_FE_L);
		planarROMConditions.add(KNEE_FE_R);
		planarROMConditions.add(KNEE_IE_L);
		planarROMConditions.add(KNEE_IE_R);
		planarROMConditions.add(ANKLE_DP_L);
		planarROMConditions.add(ANKLE_DP_R);
		planarROMConditions.add(ANKLE_EI_L);
		planarROMConditions.add(ANKLE_EI_R);
		return planarROMConditions;
	}

	/**
	 * Builds a fresh list of 38 range-of-motion definitions on every call, one per condition
	 * constant, in the same order as the condition list. Unlike the public getters, it caches
	 * nothing. Every entry has test name PLANAR_ROM, a start delay of 3, an end delay of 0,
	 * indeterminate recording with a 0 duration, and the same display color. Only the condition
	 * names and instruction texts differ.
	 */
	private List<TestDefinition> getPlanarROMTestDefinitions() {

		// Local list that shadows the static testDefinitions field, so the static cache is left
		// untouched.
		List<TestDefinition> testDefinitions = new ArrayList<>();
		// One variable is reused across blocks. Each block assigns a new TestDefinition before
		// setting fields, so an entry already added to the list is never changed by a later block.
		TestDefinition testDefinition = null;

		// Neck flexion/extension. Display names equal the internal names, so whatever a user sees
		// is also the key used for joint lookup.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(NECK_FE);
		testDefinition.setConditionDisplayName(NECK_FE);
		// A start delay of 3 matches the silent 3-second countdown before the start tone that the
		// Free Form instructions describe.
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		// INDETERMINATE with a 0 duration sets no fixed length. The admin text has the operator
		// press Stop after the third repetition to end the trial.
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		// Instruction strings are HTML ordered lists. Embedded double quotes are escaped with
		// backslashes, and the text includes typographic quotes and apostrophes, so the source
		// file's encoding must preserve those characters.
		testDefinition.setAdminInstructions("<ol><li>The subject may stand upright or sit - as tall as possible, with their arms relaxed by their sides, looking straight ahead.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend the neck forward as far as possible by tucking their chin towards their chest, followed by extending their neck backwards as far as they can by reaching their chin towards the ceiling.</li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s head is upright and neck neutral.</li></ol>");
		// Subject text repeats the admin steps in the second person and says a beep marks
		// completion.
		testDefinition.setSubjectInstructions("<ol><li>Stand or sit upright as tall as possible, with your arms relaxed by your sides, looking straight ahead.</li><li>At the sound of the tone, bend your neck forward as far as you can by tucking your chin to chest, followed by extending your neck backwards as far as you can by reaching your chin towards the ceiling. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your head is upright and your neck is neutral, you will hear another beep indicating the test is complete.</li></ol>");
		// Every definition in this method uses this display color, as does the Free Form
		// definition added in getTestDefinitions.
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Neck lateral bending. Timing, record type and color match the block above; only the
		// condition names and the ear-to-shoulder instructions change.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(NECK_LB);
		testDefinition.setConditionDisplayName(NECK_LB);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject may stand upright or sit - as tall as possible, with their arms relaxed by their sides, looking straight ahead.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend the neck towards the left as far as possible by reaching their left ear towards their left shoulder, followed by bending their neck towards the right as far as they can by reaching their right ear towards their right shoulder. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s head is upright and neck neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand or sit upright as tall as possible, with your arms relaxed by your sides, looking straight ahead.</li><li>At the sound of the tone, bend your neck towards the left as far as possible by reaching your left ear towards your left shoulder, followed by bending your neck towards the right as far as you can by reaching your right ear towards your right shoulder. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your head is upright and your neck is neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Neck rotation, the last of the three neck conditions, all of which resolve to JOINT_NECK
		// in the joint map.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(NECK_R);
		testDefinition.setConditionDisplayName(NECK_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject may stand upright or sit - as tall as possible, with their arms relaxed by their sides, looking straight ahead.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to rotate their head to the left as far as possible, followed by rotating their head to the right as far as possible. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s head is upright and neck neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand or sit upright as tall as possible, with your arms relaxed by your sides, looking straight ahead.</li><li>At the sound of the tone, rotate your head to the left as far as possible, followed by rotating your head to the right as far as possible. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your head is upright and your neck is neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Back flexion/extension. From here on, the subject starts standing with feet under the
		// hips, and the texts ask for a return to neutral between directions.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(BACK_FE);
		testDefinition.setConditionDisplayName(BACK_FE);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands upright, with their feet directly beneath their hips, their arms relaxed by their sides, looking straight ahead.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend forward as far as possible reaching their fingers to the floor while keeping the legs straight, rise back to neutral, then extend the back as far as possible followed by returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject is standing upright and the back is neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand tall, with your feet directly beneath your hips, your arms relaxed by your sides, looking straight ahead.</li><li>At the sound of the tone, bend forward as far as possible reaching your fingers to the floor while keeping your legs straight. Rise back to neutral then extend your back as far as possible followed by returning to neutral.</li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when you are standing upright and your back is neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Back lateral bending. The chest stays facing forward while each hand reaches toward the
		// floor on its own side.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(BACK_LB);
		testDefinition.setConditionDisplayName(BACK_LB);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands upright, with their feet directly beneath their hips, their arms relaxed by their sides, looking straight ahead.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend the trunk to the left as far as possible, while keeping their chest facing forward, reaching their left hand towards the floor, rise back to neutral, then bend the trunk to the right as far as possible reaching their right hand towards the floor, followed by returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject is standing upright and the back is neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand tall, with your feet directly beneath your hips, your arms relaxed by your sides, looking straight ahead.</li><li>At the sound of the tone, bend your trunk to the left as far as possible, while keeping your chest facing forward, reaching your left hand towards the floor.  Rise back to neutral, then bend your trunk to the right as far as possible reaching your right hand towards the floor, followed by returning to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when you are standing upright and your back is neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Back rotation, the last Middle-joint condition. After it, every condition has a left and
		// a right variant.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(BACK_R);
		testDefinition.setConditionDisplayName(BACK_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands upright, with their feet directly beneath their hips, their arms relaxed by their sides, looking straight ahead.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to twist the trunk to the left as far as possible looking behind them, come back to neutral, then twist the trunk to the right as far as possible, followed by returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject is standing upright and the back is neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand tall, with your feet directly beneath your hips, your arms relaxed by your sides, looking straight ahead.</li><li>At the sound of the tone, twist your trunk to the left as far as possible looking behind you, come back to neutral, then twist your trunk to the right as far as possible, followed by returning to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when you are standing upright and your back is neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left shoulder flexion/extension. The left and right blocks carry identical instruction
		// text, and the side is given only by the condition name. Editing the instructions
		// therefore means editing both blocks.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(SHOULDER_FE_L);
		testDefinition.setConditionDisplayName(SHOULDER_FE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms fully extended, and palms facing their sides.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to raise their arm in front of them as high as they can (while keeping their elbow straight) until they are reaching as directly overhead as possible, lower their arm back down to neutral, followed extending their arm behind them as far as they can, then lowering their arm to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, and keep your arms straight with palms facing your sides. </li><li>At the sound of the tone, keeping your elbow straight, raise your arm in front of you as high as you can until you are reaching as directly overhead as possible, lower your arm back down to neutral, followed extending your arm behind you as far as you can, then lowering your arm to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right shoulder flexion/extension. Its text is the same as the left block above.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(SHOULDER_FE_R);
		testDefinition.setConditionDisplayName(SHOULDER_FE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms fully extended, and palms facing their sides.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to raise their arm in front of them as high as they can (while keeping their elbow straight) until they are reaching as directly overhead as possible, lower their arm back down to neutral, followed extending their arm behind them as far as they can, then lowering their arm to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, and keep your arms straight with palms facing your sides. </li><li>At the sound of the tone, keeping your elbow straight, raise your arm in front of you as high as you can until you are reaching as directly overhead as possible, lower your arm back down to neutral, followed extending your arm behind you as far as you can, then lowering your arm to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left shoulder abduction/adduction. The arm is raised to the side with the elbow kept
		// straight.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(SHOULDER_AA_L);
		testDefinition.setConditionDisplayName(SHOULDER_AA_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms fully extended, and palms facing their sides.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to raise their arm to the side as high as they can (while keeping their elbow straight) until they are reaching as directly overhead as possible, then lowering their arm to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, and keep your arms straight with palms facing your sides. </li><li>At the sound of the tone, keeping your elbow straight, raise your arm to the side as high as you can until you are reaching as directly overhead as possible, then lower your arm to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right shoulder abduction/adduction. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(SHOULDER_AA_R);
		testDefinition.setConditionDisplayName(SHOULDER_AA_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms fully extended, and palms facing their sides.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to raise their arm to the side as high as they can (while keeping their elbow straight) until they are reaching as directly overhead as possible, then lowering their arm to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, and keep your arms straight with palms facing your sides. </li><li>At the sound of the tone, keeping your elbow straight, raise your arm to the side as high as you can until you are reaching as directly overhead as possible, then lower your arm to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left shoulder internal/external rotation. It starts from 90 degrees of shoulder
		// abduction and 90 degrees of elbow flexion, unlike the straight-arm start of the other
		// shoulder conditions.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(SHOULDER_IE_L);
		testDefinition.setConditionDisplayName(SHOULDER_IE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their shoulder abducted to 90 degrees, and elbow flexed to 90 degrees.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, keeping the upper arm parallel with the floor, the subject is instructed to rotate forearm is as far upright as possible with the fingers pointing towards the ceiling. They are then instructed to rotate the forearm back to neutral, followed by rotating their forearm as far down as possible with their fingers pointing towards the floor, then returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, with your arms raised 90 degrees to the side and your elbows bent 90 degrees so that your forearms point directly forward and your entire arm is parallel with the floor. </li><li>At the sound of the tone, keeping the upper arm parallel with the floor, rotate your forearm as far upright as possible with the fingers pointing towards the ceiling. Then rotate the forearm back to neutral, followed by rotating your forearm as far down as possible with the fingers pointing towards the floor, then return to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right shoulder internal/external rotation. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(SHOULDER_IE_R);
		testDefinition.setConditionDisplayName(SHOULDER_IE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their shoulder abducted to 90 degrees, and elbow flexed to 90 degrees.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, keeping the upper arm parallel with the floor, the subject is instructed to rotate forearm is as far upright as possible with the fingers pointing towards the ceiling. They are then instructed to rotate the forearm back to neutral, followed by rotating their forearm as far down as possible with their fingers pointing towards the floor, then returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, with your arms raised 90 degrees to the side and your elbows bent 90 degrees so that your forearms point directly forward and your entire arm is parallel with the floor. </li><li>At the sound of the tone, keeping the upper arm parallel with the floor, rotate your forearm as far upright as possible with the fingers pointing towards the ceiling. Then rotate the forearm back to neutral, followed by rotating your forearm as far down as possible with the fingers pointing towards the floor, then return to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left elbow flexion/extension. It starts from the same straight-arm pose as shoulder
		// flexion.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ELBOW_FE_L);
		testDefinition.setConditionDisplayName(ELBOW_FE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms fully extended, and palms facing their sides.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend their elbow bringing their forearm as close as possible to their upper arm with their thumb pointing to the shoulder, then slowly lower their forearm back to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, and keep your arms straight with palms facing your sides. </li><li>At the sound of the tone, bend your elbow bringing your forearm as close as possible to your upper arm with your thumb pointing to the shoulder, then slowly lower your forearm back to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right elbow flexion/extension. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ELBOW_FE_R);
		testDefinition.setConditionDisplayName(ELBOW_FE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms fully extended, and palms facing their sides.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend their elbow bringing their forearm as close as possible to their upper arm with their thumb pointing to the shoulder, then slowly lower their forearm back to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s arm is back to neutral.</li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, and keep your arms straight with palms facing your sides. </li><li>At the sound of the tone, bend your elbow bringing your forearm as close as possible to your upper arm with your thumb pointing to the shoulder, then slowly lower your forearm back to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your arm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left elbow supination/pronation. It starts with the elbow bent 90 degrees and the thumb
		// up, then rotates the palm up and down.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ELBOW_SP_L);
		testDefinition.setConditionDisplayName(ELBOW_SP_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms by their sides, elbows bent 90 degrees, so the forearms are parallel to the floor with palms facing inward and thumbs are up.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to rotate their forearm outward as far as possible so that their palm is face up, rotate back to neutral, then rotate their forearm inward as far as possible so that their palm is face down, followed by returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s forearm is back to neutral.</li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, with your arms by their sides, elbows bent 90 degrees, so the forearms are parallel to the floor with palms facing inward and thumbs are up. </li><li>At the sound of the tone, rotate your forearm outward as far as possible so that your palm is face up, rotate back to neutral, then rotate your forearm inward as far as possible so that your palm is face down, followed by returning to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your forearm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right elbow supination/pronation. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ELBOW_SP_R);
		testDefinition.setConditionDisplayName(ELBOW_SP_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject stands as tall as possible, looking straight ahead, with their arms by their sides, elbows bent 90 degrees, so the forearms are parallel to the floor with palms facing inward and thumbs are up.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to rotate their forearm outward as far as possible so that their palm is face up, rotate back to neutral, then rotate their forearm inward as far as possible so that their palm is face down, followed by returning to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s forearm is back to neutral.</li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Stand as tall as possible, look straight ahead, with your arms by their sides, elbows bent 90 degrees, so the forearms are parallel to the floor with palms facing inward and thumbs are up. </li><li>At the sound of the tone, rotate your forearm outward as far as possible so that your palm is face up, rotate back to neutral, then rotate your forearm inward as far as possible so that your palm is face down, followed by returning to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your forearm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left wrist flexion/extension. This is the first seated, table-supported condition: the
		// forearm rests on the table with the wrist hanging over the edge.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(WRIST_FE_L);
		testDefinition.setConditionDisplayName(WRIST_FE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject sits with their forearm resting on the edge of a table with their wrist hanging over the edge. They are instructed to hold their wrist still in a neutral position with the hand in alignment with their forearm.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, while keeping their forearm flat on the table, the subject is instructed to point their hand as far down as possible, return to neutral, then raise their hand as high as possible, and return to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s forearm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Sit with your forearm resting on the edge of a table with your wrist hanging over the edge. Hold your wrist still in a neutral position so that your hand is in alignment with your forearm. </li><li>At the sound of the tone, keeping your forearm flat on the table, point your hand as far down as possible, return to neutral, then raise your hand as high as possible, and return to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your forearm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right wrist flexion/extension. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(WRIST_FE_R);
		testDefinition.setConditionDisplayName(WRIST_FE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject sits with their forearm resting on the edge of a table with their wrist hanging over the edge. They are instructed to hold their wrist still in a neutral position with the hand in alignment with their forearm.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, while keeping their forearm flat on the table, the subject is instructed to point their hand as far down as possible, return to neutral, then raise their hand as high as possible, and return to neutral. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s forearm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Sit with your forearm resting on the edge of a table with your wrist hanging over the edge. Hold your wrist still in a neutral position so that your hand is in alignment with your forearm. </li><li>At the sound of the tone, keeping your forearm flat on the table, point your hand as far down as possible, return to neutral, then raise your hand as high as possible, and return to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your forearm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left wrist ulnar/radial deviation. The forearm and hand both lie flat on the table, and
		// the hand moves sideways.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(WRIST_UR_L);
		testDefinition.setConditionDisplayName(WRIST_UR_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject sits with their forearm and hand resting on the top of a table. The hand is in alignment with the forearm, wrist neutral.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, while keeping their forearm and hand flat on the table, the subject is instructed to move their hand so that the pinky moves towards the side of their forearm, back to neutral, then move their hand so the thumb is closer to the forearm, then back to neutral.</li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s forearm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Sit with your forearm and hand resting on the top of a table. Position your hand so that it is in alignment with the forearm, wrist neutral. </li><li>At the sound of the tone, keeping your forearm and hand flat on the table, move your hand so that your pinky moves towards the side of your forearm, back to neutral, then move your hand so the thumb is closer to the forearm, then back to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your forearm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right wrist ulnar/radial deviation, the last upper-limb condition.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(WRIST_UR_R);
		testDefinition.setConditionDisplayName(WRIST_UR_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>The subject sits with their forearm and hand resting on the top of a table. The hand is in alignment with the forearm, wrist neutral.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, while keeping their forearm and hand flat on the table, the subject is instructed to move their hand so that the pinky moves towards the side of their forearm, back to neutral, then move their hand so the thumb is closer to the forearm, then back to neutral.</li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s forearm is back to neutral.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Sit with your forearm and hand resting on the top of a table. Position your hand so that it is in alignment with the forearm, wrist neutral. </li><li>At the sound of the tone, keeping your forearm and hand flat on the table, move your hand so that your pinky moves towards the side of your forearm, back to neutral, then move your hand so the thumb is closer to the forearm, then back to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your forearm is back to neutral, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left hip flexion, done supine. The knee is allowed to bend, as the admin text explains.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_F_L);
		testDefinition.setConditionDisplayName(HIP_F_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position making sure the hips are in neutral alignment with no abduction, adduction, or rotation throughout the trial. The pelvis should remain neutral as well.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bring their thigh as close towards their chest as possible, allowing the knee to passively flex to avoid hamstring tension, then return the thigh to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table. Throughout the test, keep your feet and knees facing up and aligned with your hips. Do your best to avoid outward or inward movement of your leg.  </li><li>At the sound of the tone, keeping your pelvis still, bring your thigh as close to your chest as possible, allowing your knee to bend, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right hip flexion. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_F_R);
		testDefinition.setConditionDisplayName(HIP_F_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position making sure the hips are in neutral alignment with no abduction, adduction, or rotation throughout the trial. The pelvis should remain neutral as well.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bring their thigh as close towards their chest as possible, allowing the knee to passively flex to avoid hamstring tension, then return the thigh to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table. Throughout the test, keep your feet and knees facing up and aligned with your hips. Do your best to avoid outward or inward movement of your leg.  </li><li>At the sound of the tone, keeping your pelvis still, bring your thigh as close to your chest as possible, allowing your knee to bend, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left hip extension, done prone with the knee straight.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_E_L);
		testDefinition.setConditionDisplayName(HIP_E_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the prone position making sure the hips are in neutral alignment with no abduction, adduction, or rotation throughout the trial. The pelvis should remain neutral as well.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to lift their leg up off of the table as high as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay face-down on the table. Throughout the test, keep your feet and knees facing straight down and aligned with your hips. Do your best to avoid outward or inward movement of your leg.  </li><li>At the sound of the tone, keeping your pelvis still, lift your thigh as high off of the table as high as possible, keeping your knee straight, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right hip extension. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_E_R);
		testDefinition.setConditionDisplayName(HIP_E_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the prone position making sure the hips are in neutral alignment with no abduction, adduction, or rotation throughout the trial. The pelvis should remain neutral as well.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to lift their leg up off of the table as high as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay face-down on the table. Throughout the test, keep your feet and knees facing straight down and aligned with your hips. Do your best to avoid outward or inward movement of your leg.  </li><li>At the sound of the tone, keeping your pelvis still, lift your thigh as high off of the table as high as possible, keeping your knee straight, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left hip abduction, done supine with the leg sliding outward on the table.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_AB_L);
		testDefinition.setConditionDisplayName(HIP_AB_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position making sure the hips are in neutral alignment with no flexion or rotation throughout the trial. The pelvis should remain neutral as well.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to abduct their thigh laterally as far as possible, then return the thigh to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table. Throughout the test, keep your feet and knees facing up and your leg in contact with the table. </li><li>At the sound of the tone, keeping your pelvis still, slide your thigh outward as far as possible, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right hip abduction. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_AB_R);
		testDefinition.setConditionDisplayName(HIP_AB_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position making sure the hips are in neutral alignment with no flexion or rotation throughout the trial. The pelvis should remain neutral as well.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to abduct their thigh laterally as far as possible, then return the thigh to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table. Throughout the test, keep your feet and knees facing up and your leg in contact with the table. </li><li>At the sound of the tone, keeping your pelvis still, slide your thigh outward as far as possible, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left hip adduction. Its admin text has an extra step in which the opposite knee is
		// raised and held, giving it one more list item than most other conditions.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_AD_L);
		testDefinition.setConditionDisplayName(HIP_AD_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position making sure the hip of interest is in neutral alignment. The pelvis should remain neutral as well.</li><li>Have the subject lift their opposite knee upright and held in place with their hands.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to adduct their thigh medially as far as possible, then return the thigh to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table. Keeping your (left/right) leg flat on the table with your foot and knee facing up, raise your opposite knee off of the table and secure it in the upright position with your hands.</li><li>At the sound of the tone, keeping your pelvis still, slide your thigh inward as far as possible, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right hip adduction. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_AD_R);
		testDefinition.setConditionDisplayName(HIP_AD_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position making sure the hip of interest is in neutral alignment. The pelvis should remain neutral as well.</li><li>Have the subject lift their opposite knee upright and held in place with their hands.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to adduct their thigh medially as far as possible, then return the thigh to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table. Keeping your (left/right) leg flat on the table with your foot and knee facing up, raise your opposite knee off of the table and secure it in the upright position with your hands.</li><li>At the sound of the tone, keeping your pelvis still, slide your thigh inward as far as possible, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left hip internal/external rotation, done prone with the knee held at 90 degrees. The
		// ankle is lowered first to the side, then toward the other leg.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_IE_L);
		testDefinition.setConditionDisplayName(HIP_IE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the prone position making sure the hips are in neutral alignment with no abduction or adduction throughout the trial. The pelvis should remain neutral. Flex the knee on the leg of interest to 90 degrees throughout the trial.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to rotate their hip so that their ankle lowers laterally towards the floor as far as possible, returns to the starting position, lowers medially towards their opposite leg, then returns to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay face-down on the table. Bend your (left/right) knee to 90 degrees throughout the test.</li><li>At the sound of the tone, keeping your pelvis still, lower your ankle to the side as far as possible, return your leg to the starting position, lower your ankle towards your opposite leg as far as possible, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right hip internal/external rotation, the last of the ten hip conditions.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(HIP_IE_R);
		testDefinition.setConditionDisplayName(HIP_IE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the prone position making sure the hips are in neutral alignment with no abduction or adduction throughout the trial. The pelvis should remain neutral. Flex the knee on the leg of interest to 90 degrees throughout the trial.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to rotate their hip so that their ankle lowers laterally towards the floor as far as possible, returns to the starting position, lowers medially towards their opposite leg, then returns to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay face-down on the table. Bend your (left/right) knee to 90 degrees throughout the test.</li><li>At the sound of the tone, keeping your pelvis still, lower your ankle to the side as far as possible, return your leg to the starting position, lower your ankle towards your opposite leg as far as possible, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left knee flexion/extension, done supine with the heel sliding toward the thigh.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(KNEE_FE_L);
		testDefinition.setConditionDisplayName(KNEE_FE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position with legs straight.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend their knee and slide their heel as close to their upper leg as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table with your legs straight.  </li><li>At the sound of the tone, slide your heel as close to your upper leg as possible, allowing your knee to bend, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right knee flexion/extension. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(KNEE_FE_R);
		testDefinition.setConditionDisplayName(KNEE_FE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position with legs straight.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bend their knee and slide their heel as close to their upper leg as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s leg is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table with your legs straight.  </li><li>At the sound of the tone, slide your heel as close to your upper leg as possible, allowing your knee to bend, then return your leg to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your leg is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left knee internal/external rotation. It is done seated with the heel fixed, turning the
		// toes inward and then outward.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(KNEE_IE_L);
		testDefinition.setConditionDisplayName(KNEE_IE_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the seated position with knees aligned with their hips, bent to 90 degrees, feet pointing straight forward. The subject will be instructed to secure the upper leg in place.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to keep their heel in place and foot in contact with the floor, then slide their toes inward (medially) as far as possible, return to neutral, then slide their toes outward (laterally) as far as possible, then return to neutral.</li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s foot is back to the starting position.</li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Sit with your knees aligned with your hips, bent 90 degrees, with feet pointed straight forward. Throughout the test, keep your upper leg in place. You may support your upper leg by placing your hands on the top of your thigh close to your knee.  </li><li>At the sound of the tone, keeping your heel in place and foot in contact with the floor, slide your toes inward (medially) as far as possible, return to neutral, then slide your toes outward (laterally) as far as possible, then return to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your foot is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right knee internal/external rotation. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(KNEE_IE_R);
		testDefinition.setConditionDisplayName(KNEE_IE_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the seated position with knees aligned with their hips, bent to 90 degrees, feet pointing straight forward. The subject will be instructed to secure the upper leg in place.</li><li>Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to keep their heel in place and foot in contact with the floor, then slide their toes inward (medially) as far as possible, return to neutral, then slide their toes outward (laterally) as far as possible, then return to neutral.</li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s foot is back to the starting position.</li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Sit with your knees aligned with your hips, bent 90 degrees, with feet pointed straight forward. Throughout the test, keep your upper leg in place. You may support your upper leg by placing your hands on the top of your thigh close to your knee.  </li><li>At the sound of the tone, keeping your heel in place and foot in contact with the floor, slide your toes inward (medially) as far as possible, return to neutral, then slide your toes outward (laterally) as far as possible, then return to neutral. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your foot is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left ankle dorsiflexion/plantarflexion, done supine with the feet pointing up.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ANKLE_DP_L);
		testDefinition.setConditionDisplayName(ANKLE_DP_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position with the legs straight and feet pointing straight upward. Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bring the top of their foot as close to their shin as possible, return to the starting position, then point the foot as far down as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s foot is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table with your legs straight and your feet pointing straight upward.  </li><li>At the sound of the tone, bring the top of your foot as close to your shin as possible, return to the starting position, then point the foot as far down as possible, then return to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your foot is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right ankle dorsiflexion/plantarflexion. Its text matches the left block.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ANKLE_DP_R);
		testDefinition.setConditionDisplayName(ANKLE_DP_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position with the legs straight and feet pointing straight upward. Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bring the top of their foot as close to their shin as possible, return to the starting position, then point the foot as far down as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s foot is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table with your legs straight and your feet pointing straight upward.  </li><li>At the sound of the tone, bring the top of your foot as close to your shin as possible, return to the starting position, then point the foot as far down as possible, then return to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your foot is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Left ankle eversion/inversion. It uses the same supine start as the dorsiflexion blocks
		// and turns the sole outward, then inward.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ANKLE_EI_L);
		testDefinition.setConditionDisplayName(ANKLE_EI_L);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position with the legs straight and feet pointing straight upward. Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bring the sole of their foot as far outward as possible, return to the starting position, then bring the sole of the foot as far inward as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s foot is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table with your legs straight and your feet pointing straight upward.  </li><li>At the sound of the tone, bring the sole of your foot as far outward as possible, return to the starting position, then bring the sole of the foot as far inward as possible, then return to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your foot is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// Right ankle eversion/inversion, the 38th and last definition, matching the last entry of
		// the condition list.
		testDefinition = new TestDefinition();
		testDefinition.setTestName(PLANAR_ROM);
		testDefinition.setTestDisplayName(PLANAR_ROM);
		testDefinition.setConditionName(ANKLE_EI_R);
		testDefinition.setConditionDisplayName(ANKLE_EI_R);
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		testDefinition.setAdminInstructions("<ol><li>Place the subject in the supine position with the legs straight and feet pointing straight upward. Press \"Record\" to start the trial. </li><li>At the sound of the tone, the subject is instructed to bring the sole of their foot as far outward as possible, return to the starting position, then bring the sole of the foot as far inward as possible, then return to the starting position. </li><li>They are asked to repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>Press “Stop” after the third repetition, when the subject’s foot is back to the starting position.</li><li> </li></ol>");
		testDefinition.setSubjectInstructions("<ol><li>Lay down face-up on the table with your legs straight and your feet pointing straight upward.  </li><li>At the sound of the tone, bring the sole of your foot as far outward as possible, return to the starting position, then bring the sole of the foot as far inward as possible, then return to the starting position. </li><li>Repeat this movement in a continuous controlled manner for a total of 3 times each.</li><li>After the third repetition, when your foot is back to the starting position, you will hear another beep indicating the test is complete.</li></ol>");
		testDefinition.setDisplayColor("#4ac4d4");
		testDefinitions.add(testDefinition);

		// The list is returned without being stored, so each call repeats the whole build and
		// yields new objects.
		return testDefinitions;
	}

	/**
	 * Returns every test definition offered: all definitions from TestTypesMobilityLab first, then
	 * one Free Form definition appended after them. The list is built once and cached, so later
	 * changes on the other provider are not picked up, and every caller shares the same list. If
	 * that provider gives N definitions, this list holds N + 1, with Free Form at index N.
	 */
	@Override
	public List<TestDefinition> getTestDefinitions() {
		// Once cached, the list is returned without being rebuilt.
		if (testDefinitions != null)
			return testDefinitions;
		testDefinitions = new ArrayList<TestDefinition>();
		// Adds the other provider's definitions in their original order at the front of this list.
		testDefinitions.addAll(TestTypesMobilityLab.getInstance().getTestDefinitions());

// Free Form
		TestDefinition testDefinition = new TestDefinition();
		// With the condition constant below holding the same text, the test name and the condition
		// name both come out as "Free Form".
		testDefinition.setTestName(FREE_FORM);
		testDefinition.setTestDisplayName(FREE_FORM);
		// The Free Form test has this single condition and no per-condition variants.
		testDefinition.setConditionName(FREE_FORM_DEFAULT_CONDITION);
		testDefinition.setConditionDisplayName(FREE_FORM_DEFAULT_CONDITION);
		// The 3 here lines up with the silent 3-second countdown named in the admin text. During
		// that countdown the subject holds the neutral pose that the text says joint angles need.
		testDefinition.setStartDelay(3);
		testDefinition.setEndDelay(0);
		// Indeterminate with 0 seconds: the trial runs until the operator presses Stop or the
		// remote key, which sounds the second tone.
		testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
		testDefinition.setRecordDurationSeconds(0);
		// admin instructions
		testDefinition.setAdminInstructions("<ol>\n"
				+ "<li>This test is intended to provide joint angle analysis for free form movement as determined by the test administrator.</li>\n"
				+ "<li>For best results, utilize an open space with minimal magnetic interference.</li>\n"
				+ "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
				+ "<li>In order to properly calculate joint angles, the subject is instructed to stand still with all joints aligned in a neutral position (Calibration Pose) during the silent 3-second countdown period prior to the start tone.</li>\n"
				+ "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable footwear (no high-heels or flip-flops). Ideally, the same footwear should be worn each visit. If not, have them perform the test barefoot. Ensure sensors are secured in place according to the sensor placement instructions, visible, and not hindered by clothing, jewelry, etc. Walk behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
				+ "</ol>");

		// subject instructions
		testDefinition.setSubjectInstructions("<ol>\n"
				+ "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
		 		+ "<ol>\n"
				+ "<li><font color=\"#479a44\"><strong>Stand in an upright pose, with your feet directly beneath your hips, and your toes pointed straight forward. Stand as tall as possible, look straight ahead, and keep your arms straight with your palms facing your sides.</strong></font></li>\n"
				+ "<li><font color=\"#479a44\"><strong>Look forward and remain still until you hear the first tone.</strong></font></li>\n"
				+ "<li><font color=\"#479a44\"><strong>At the end of the first tone, begin movement as instructed by the test administrator.</strong></font></li>\n"
				+ "<li><font color=\"#479a44\"><strong>Stop movement when you hear the second tone.</strong></font></li>\n"
				+ "</ol>\n"
				+ "</li>\n"
				+ "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. Press <strong>Stop</strong> (or press > on remote) to initiate the second tone which informs the subject to stop moving.</li>\n"
				+ "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
				+ "</ol>");
		// Same display color as the range-of-motion definitions.
		testDefinition.setDisplayColor("#4ac4d4");
		// Appended after all inherited definitions, so it lands at the end of the cached list.
		testDefinitions.add(testDefinition);

		testDefinition = new TestDefinition();

		// Returns the list just built and now cached, so later calls get this same object.
		return testDefinitions;
	}

	/**
	 * Returns the test type names. FREE_FORM comes first, then every name from
	 * TestTypesMobilityLab in that provider's order. With M names there, the list has M + 1
	 * entries and Free Form sits at index 0, the reverse of its position in getTestDefinitions.
	 * The list is cached on first call, and supportJointAngles reads the same list.
	 */
	@Override
	public List<String> getTestTypes() {
		// A non-null cache is returned as-is, so the other provider is queried only once.
		if (testTypes != null)
			return testTypes;
		testTypes = new ArrayList<>();
		// Added ahead of the other provider's names, so it appears first.
		testTypes.add(FREE_FORM);
		// If that provider also lists "Free Form", the name appears twice. supportJointAngles
		// still answers true for it, since contains only needs one match.
		testTypes.addAll(TestTypesMobilityLab.getInstance().getTestTypes());
		// The returned list is also what supportJointAngles checks, so a caller's edits to it
		// change that method's answers.
		return testTypes;
	}
}
