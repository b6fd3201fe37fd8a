/*
 * Builds and caches the catalogue of mobility tests the program can record. Each TestDefinition
 * pairs a test name with one condition and carries start and end delays, a fixed or open-ended
 * recording length, HTML instructions for the operator and the subject, and a display colour.
 * getTestDefinitions fills one shared list by calling private group builders in a set order, and
 * each builder appends its definitions to that list. getTestTypes and getDefaultNormAssignments
 * build a name list and a name-to-condition map in the same lazy way, and all three results live
 * in static fields that later calls return unchanged. The optional skip, redo and stop instruction
 * is a static string that getTestDefinitions sets from AppContext before any builder runs, because
 * the builders paste its current value into the instruction text that is then cached.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TestTypes using only static state: the constants, the three lazily built caches and
 * the singleton reference. Because the caches are static rather than per object, an instance made
 * with new sees the same cached list and map as the one from getInstance. The cache fields have
 * package access, so other code in this package can read them or put them back to null directly.
 */
public class TestTypesMobilityLab implements TestTypes
{
    public static final String ALL = "All";
    /**
     * The seventeen names from WALK down to HEEL_TAPPING are exactly the entries getTestTypes
     * returns, and the builders use the same strings both as the test name and as the display name
     * of their definitions. Editing one of these values therefore changes the listed type, the
     * name on its definitions and, for the six with a norm default, the key in
     * getDefaultNormAssignments, all together.
     */
    public static final String WALK = "Walk";
    public static final String SWAY = "Sway";
    public static final String TUG = "TUG";
    public static final String SAW = "SAW";
    public static final String SIT_TO_STAND = "Sit to Stand";
    public static final String TURN = "360 Degree Turn";
    public static final String PLACEMENT = "Sensor Placement";
    public static final String TREMOR = "Tremor";
    public static final String ACTIGRAPHY = "Actigraphy";
    public static final String PASSIVE_LUMBAR = "Passive Lumbar";
    public static final String FINGER_TAPPING = "Finger Tapping";
    public static final String HEEL_SLIDE = "Heel Slide";
    public static final String HAND_PRONATION_SUPINATION = "Hand Pronation-Supination";
    public static final String FAST_ALTERNATING_HAND = "Fast Alternating Hand";
    public static final String TOE_TAPPING = "Toe Tapping";
    public static final String FINGER_TO_NOSE = "Finger to Nose";
    public static final String HEEL_TAPPING = "Heel Tapping";
    /**
     * Walk condition names. In getOriginalDefinitions, 2-Minute and 6-Minute become fixed
     * recordings of 120 and 360 seconds, while Open Ended is the indeterminate walk built by
     * getOpenEndedWalkTestDefinition and is also the default norm condition for WALK.
     */
    public static final String WALK_2_MINUTE = "2-Minute";
    public static final String WALK_6_MINUTE = "6-Minute";
    public static final String WALK_OPEN_ENDED = "Open Ended";
    /**
     * Sway stance conditions, each combining foot position, eyes open or closed, and a firm or
     * foam surface. getOriginalDefinitions builds ten of these thirteen strings, plus the seated
     * condition, as fixed 30-second recordings under the single test name SWAY. The strings are
     * passed as condition names unchanged, so the text here is exactly what a definition carries.
     */
    public static final String SWAY_FEET_APART_EYES_OPEN_FIRM_SURFACE =
        "Feet Apart, Eyes Open, Firm Surface";
    public static final String SWAY_FEET_APART_EYES_OPEN_FOAM_SURFACE =
        "Feet Apart, Eyes Open, Foam Surface";
    public static final String SWAY_FEET_APART_EYES_CLOSED_FIRM_SURFACE =
        "Feet Apart, Eyes Closed, Firm Surface";
    public static final String SWAY_FEET_APART_EYES_CLOSED_FOAM_SURFACE =
        "Feet Apart, Eyes Closed, Foam Surface";
    public static final String SWAY_FEET_TOGETHER_EYES_OPEN_FIRM_SURFACE =
        "Feet Together, Eyes Open, Firm Surface";
    public static final String SWAY_FEET_TOGETHER_EYES_CLOSED_FIRM_SURFACE =
        "Feet Together, Eyes Closed, Firm Surface";
    public static final String SWAY_TANDEM_FEET_EYES_CLOSED_FIRM_SURFACE =
        "Tandem Feet, Eyes Closed, Firm Surface";
    public static final String SWAY_TANDEM_FEET_EYES_OPEN_FIRM_SURFACE =
        "Tandem Feet, Eyes Open, Firm Surface";
    public static final String SWAY_ONE_FOOT_EYES_CLOSED_FIRM_SURFACE =
        "One Foot, Eyes Closed, Firm Surface";
    public static final String SWAY_ONE_FOOT_EYES_OPEN_FIRM_SURFACE =
        "One Foot, Eyes Open, Firm Surface";
    public static final String SWAY_FEET_TOGETHER_EYES_CLOSED_FOAM_SURFACE =
        "Feet Together, Eyes Closed, Foam Surface";
    public static final String SWAY_ONE_FOOT_EYES_CLOSED_FOAM_SURFACE =
        "One Foot, Eyes Closed, Foam Surface";
    public static final String SWAY_TANDEM_FEET_EYES_CLOSED_FOAM_SURFACE =
        "Tandem Feet, Eyes Closed, Foam Surface";
    /**
     * Seated sway condition. Unlike the stance strings above it does not follow the feet, eyes and
     * surface pattern, and its instructions have the subject sit with feet and back unsupported.
     */
    public static final String SWAY_SEATED = "Seated";

    /**
     * One HTML list item, ending in a newline, that tells the operator how to skip, redo or stop a
     * trial. getTestDefinitions copies it into SKIP_REDO_STOP_INSTRUCTION only when AppContext
     * reports association with Mobility Exchange. The builders then concatenate that field just
     * before the closing tag of their outer list, so the item shows up as the last step of the
     * subject instructions.
     */
    public static final String CLINICAL_SKIP_REDO_STOP_INSTRUCTION =
        "<li>If there is a need to <strong>Skip</strong>, <strong>Redo</strong>, or <strong>Stop</strong> the test before it is completed, select the <strong>Reason for action</strong> from the drop down menu on the next screen. Additional information may be added in the <strong>Trial Notes</strong> field. </li>\n";

    /**
     * Conditions for the tests that have just one: TUG, 360 Degree Turn, Sit to Stand and SAW each
     * get a single definition in getOriginalDefinitions with these strings as condition names, and
     * getDefaultNormAssignments maps each of those four test names to the same string.
     */
    public static final String TUG_3M_WALKWAY = "3m Walkway";
    public static final String TURN_1X = "1x";
    public static final String SIT_TO_STAND_5X = "5x";
    public static final String SAW_7M = "7m Walkway";

    /**
     * Sensor placement conditions, one per body site. getPlacementDefinitions builds 3-second
     * fixed recordings for the two wrists and the two feet, under the test name PLACEMENT.
     */
    public static final String PLACEMENT_RIGHT_WRIST = "Right Wrist";
    public static final String PLACEMENT_LEFT_WRIST = "Left Wrist";
    public static final String PLACEMENT_LUMBAR = "Lumbar";
    public static final String PLACEMENT_LEFT_FOOT = "Left Foot";
    public static final String PLACEMENT_RIGHT_FOOT = "Right Foot";
    /**
     * Tremor conditions. Resting and the two postural ones are built by getTremorDefinitions, the
     * two kinetic finger-to-nose ones by getActionTremorDefinitions. All of them use the test name
     * TREMOR, so tremor recordings differ from one another only by this condition string.
     */
    public static final String TREMOR_RESTING = "Resting";
    public static final String TREMOR_ARMS_FORWARD = "Postural - Arms Forward";
    public static final String TREMOR_ARMS_LATERAL = "Postural - Arms Lateral";
    public static final String TREMOR_FINGER_TO_NOSE_LEFT =
        "Kinetic - Finger to Nose - Left";
    public static final String TREMOR_FINGER_TO_NOSE_RIGHT =
        "Kinetic - Finger to Nose - Right";
    /**
     * Only condition built for Actigraphy, by getActigraphyDefinitions.
     */
    public static final String ACTIGRAPHY_NON_DOMINANT_WRIST =
        "Non-Dominant Wrist";
    /**
     * Holds the same text as PASSIVE_LUMBAR, so the passive lumbar definition carries equal
     * strings as its test name and its condition name.
     */
    public static final String PASSIVE_LUMBAR_CONDITION = "Passive Lumbar";
    /**
     * Test names whose definitions come in a left and a right variant. The double-brace form
     * creates an anonymous ArrayList subclass whose instance initializer adds the four names, and
     * the list stays mutable. getRequireLeftRightConditionTestTypes hands out this same object, so
     * an add or remove by any caller changes it for everyone.
     */
    public static final List<String> REQUIRE_LEFT_RIGHT_CONDITION_TEST_TYPES =
        new ArrayList<String>()
        {
            {
                // Each of these four names has a "Left" and a "Right" condition in the builders:
                // getWristRotationDefinitions builds both for hand pronation-supination and fast
                // alternating hand, getToeTappingDefinitions and getHeelTappingDefinitions build
                // both for their tests.
                add(HAND_PRONATION_SUPINATION);
                add(FAST_ALTERNATING_HAND);
                add(TOE_TAPPING);
                add(HEEL_TAPPING);
            }
        };

    /**
     * Singleton reference, null until getInstance first runs and then kept for the life of the
     * class.
     */
    static TestTypesMobilityLab instance = null;

    /**
     * Cache for getDefaultNormAssignments. Here and in the two fields below, null means not yet
     * built; once a value is stored the getter returns that same object on every later call.
     */
    static Map<String, String> defaultNormAssignments = null;
    /**
     * Cache for getTestDefinitions. Callers receive this list object itself, so definitions they
     * add, remove or change stay in the shared catalogue for all later callers.
     */
    static List<TestDefinition> testDefinitions = null;
    /**
     * Cache for getTestTypes; the same list object is returned to every caller once built.
     */
    static List<String> testTypes = null;

    // Extra skip/redo/stop instruction, only filled in when associated with Mobility Exchange
    static String SKIP_REDO_STOP_INSTRUCTION = "";

    /**
     * Appends one Actigraphy definition for the non-dominant wrist condition. It is indeterminate,
     * so the recording has no preset length, and its admin and subject instructions are empty
     * strings, which means SKIP_REDO_STOP_INSTRUCTION is not added here even when it is set.
     */
    private static void getActigraphyDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        // Local alias for the display name; it holds the same text as the test name, so both
        // fields end up equal.
        final String testDisplayName = ACTIGRAPHY;
        TestDefinition testDefinition = new TestDefinition();
        testDefinition.setTestName(ACTIGRAPHY);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(ACTIGRAPHY_NON_DOMINANT_WRIST);
        // A 3-second start delay and a 0-second end delay are used by every builder in this class;
        // the instruction texts elsewhere describe the start delay as a silent 3-second countdown
        // before the start tone.
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        // Every definition built in this class is created with setVisible(false).
        testDefinition.setVisible(false);
        // INDETERMINATE recordings are paired with a duration of 0 in the builders that set one at
        // all; FIXED ones carry the real length in seconds.
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setRecordDurationSeconds(0);
        // Empty strings rather than null, so code reading these instructions gets a string with
        // nothing to render.
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions("");
        // Hex colour string in #rrggbb form; the same value is used by most of the non-walk,
        // non-sway definitions in this class.
        testDefinition.setDisplayColor("#193e6d");
        // Appends, so the definition lands after whatever earlier builders already put in the
        // shared list.
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Appends one Passive Lumbar definition, built the same way as the actigraphy one:
     * indeterminate with duration 0, empty instructions and the same display colour.
     */
    private static void getPassiveLumbarDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        final String testDisplayName = PASSIVE_LUMBAR;
        TestDefinition testDefinition = new TestDefinition();
        testDefinition.setTestName(PASSIVE_LUMBAR);
        testDefinition.setTestDisplayName(testDisplayName);
        // Condition and test name hold equal text here, since PASSIVE_LUMBAR_CONDITION and
        // PASSIVE_LUMBAR are the same string.
        testDefinition.setConditionName(PASSIVE_LUMBAR_CONDITION);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // Indeterminate with a 0-second duration, so the length comes from when the recording is
        // stopped rather than from this definition.
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setRecordDurationSeconds(0);
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions("");
        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Builds two kinetic tremor definitions, left then right finger-to-nose, each a fixed
     * 20-second recording under the test name TREMOR. The two differ only in the condition name
     * and in the hand named in the subject text; the admin text is the same in both.
     */
    private static void getActionTremorDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        // Shared by both definitions, so the display name is TREMOR for left and right alike.
        final String testDisplayName = TREMOR;
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(TREMOR);
        testDefinition.setTestDisplayName(testDisplayName);
        // The condition is what separates this left-hand trial from the right-hand one built
        // below, since both carry the same test name.
        testDefinition.setConditionName(TREMOR_FINGER_TO_NOSE_LEFT);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // FIXED with 20 seconds, which matches the subject text: repeat for 20 seconds, and the
        // recording stops automatically after 20 seconds at the second tone.
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        // Operator setup notes as an HTML ordered list. Characters with HTML meaning are written
        // as entities, for example &gt; for the remote's advance key and &amp; in "Preparation &
        // Safety".
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless,"
                + " no swivel, no wheels, no rocker).</li>\n"
                + "<li>Stand or sit directly in front of the subject with "
                + "your index finger located at the full extent of their reach"
                + " when keeping their arm parallel with the floor.</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        // SKIP_REDO_STOP_INSTRUCTION is read at the moment this string is built, not when it is
        // shown. If getTestDefinitions has already set it, the clinical item appears before the
        // closing tag; if this method ran with the field still empty, nothing is added.
        testDefinition
            .setSubjectInstructions("<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>With your left hand, extend only your index finger.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, reach out and touch my finger with your finger, then touch your own nose.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this back and forth for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // Display colour in #rrggbb form, the same for left and right.
        testDefinition.setDisplayColor("#193e6d");

        // Left is appended before right, so the pair keeps that order in the list it is added to.
        allTestDefinitions.add(testDefinition);

        // Fresh object for the right-hand trial; reusing the left one would change the definition
        // already stored in the list.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(TREMOR);
        testDefinition.setTestDisplayName(testDisplayName);
        // Right-hand condition. Apart from this name and the word "right" in the subject text,
        // every setting matches the left-hand definition above.
        testDefinition.setConditionName(TREMOR_FINGER_TO_NOSE_RIGHT);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless,"
                + " no swivel, no wheels, no rocker).</li>\n"
                + "<li>Stand or sit directly in front of the subject with "
                + "your index finger located at the full extent of their reach"
                + " when keeping their arm parallel with the floor.</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        // Same read-aloud steps as the left trial with the right hand named, and
        // SKIP_REDO_STOP_INSTRUCTION again read at build time.
        testDefinition
            .setSubjectInstructions(""
                + "<ol>\n"
                + "<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>With your right hand, extend only your index finger.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, reach out and touch my finger with your finger, then touch your own nose.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this back and forth for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Builds two Finger Tapping definitions, left then right hand, each a fixed 15-second
     * recording with a 3-second start delay. The condition names are "Left Hand" and "Right Hand",
     * not the plain "Left" and "Right" used by the tapping and rotation builders.
     */
    private static void getFingerTappingDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(FINGER_TAPPING);
        testDefinition.setTestDisplayName(FINGER_TAPPING);
        // Condition text for the left trial; code that looks up finger tapping by condition must
        // use "Left Hand", not "Left".
        testDefinition.setConditionName("Left Hand");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // FIXED at 15 seconds, so the recording ends on its own after 15 seconds.
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(15);
        // Short HTML instruction texts; these subject instructions do not include
        // SKIP_REDO_STOP_INSTRUCTION.
        testDefinition.setAdminInstructions(""
                + "<ol><li>Instructions</li></ol>"
                );
        testDefinition.setSubjectInstructions(""
                + "<ol><li>Setup</li><ol>");
        // Same colour for both hands; the right-hand definition below repeats every setting except
        // the condition name.
        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
        testDefinition = new TestDefinition();
        testDefinition.setTestName(FINGER_TAPPING);
        testDefinition.setTestDisplayName(FINGER_TAPPING);
        testDefinition.setConditionName("Right Hand");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(15);
        testDefinition.setAdminInstructions(""
                + "<ol><li>Instructions</li></ol>"
                );
        testDefinition.setSubjectInstructions(""
                + "<ol><li>Setup</li><ol>");
        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Builds two Heel Slide definitions, "5x (Left)" then "5x (Right)". They are indeterminate,
     * because the trial ends when the operator stops it after five repetitions, not after a set
     * time. The instruction texts are built from concatenated HTML and do not include
     * SKIP_REDO_STOP_INSTRUCTION.
     */
    private static void getHeelSlideDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(HEEL_SLIDE);
        testDefinition.setTestDisplayName(HEEL_SLIDE);
        // The repetition count and side are written into the condition name itself, for example
        // "5x (Left)", rather than held as separate values.
        testDefinition.setConditionName("5x (Left)");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // INDETERMINATE with 0 seconds: the subject text says to stop the recording after the
        // subject has done the task five times.
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setRecordDurationSeconds(0);
        // Admin notes are built in a local so the same variable can be reassigned with the
        // right-side text later in this method.
        String note =   "<ol>"+
                            "<li>Use a stable examination bed \n" +
                            "</li>" +
                            "<li>The subject should remove shoes and roll pant legs rolled up \n" +
                            "</li>" +
                            "<li>The patient is asked to lift the LEFT leg with the foot flexed and toes pointed to the ceiling, place " +
                            "the LEFT heel onto the RIGHT knee and slide the heel down the front of the shin to the ankle, rest the leg back on the " +
                            "bed, then immediately bring it back to the knee. \n" +
                            "</li>" +
                            "<li>The movement is demonstrated by the examiner." +
                        "</li></ol>";
        // The left-side notes are stored now, before note is overwritten for the right side.
        testDefinition.setAdminInstructions(note);
        // Subject instructions: setup, then read-aloud steps for the left heel on the right shin,
        // then the record and continue steps.
        testDefinition.setSubjectInstructions("<ol><ol>" +
                            "<li>Have the subject lay down on the examination bed, without sight of their legs. \n" +
                            "</li>" +
                            "<li>Subject Instructions (Read Aloud to Subject):\n" +
                                "<ol>" +
                                "<li><b>Please lay down on the examination bed\n" +
                                "</li>" +
                                "<li>Lay quietly and remain still until you hear the tone\n" +
                                "</li>" +
                                "<li>Without looking, immediately lift your LEFT heel with your foot flexed and toes pointed to the ceiling, place your heel onto your opposite knee\n" +
                                "</li>" +
                                "<li>Slide your LEFT heel down the front of your RIGHT shin to your ankle, keeping your foot flexed.\n" +
                                "</li>" +
                                "<li>Rest your leg back on the bed, then immediately bring it back to your knee and slide again as I demonstrated.\n" +
                                "</li>" +
                                "<li>Repeat " +
                                "task 5 times and then stop with leg resting on the table. " +
                                "</li>" +
                                "</ol>" +
                            "</b>\n" +
                        "<li>Press Record (or press <strong>&gt;</strong> on remote) to begin data acquisition." +
                        " There will be a 3 second countdown (subject still period) before the start tone. Stop the recording after the subject has completed the task 5 times.\n" +
                        "</li>" +
                        "<li>On the next screen, the Trial Notes field may be used to enter additional information in regard" +
                        " to subject test performance. Review the Analysis Log before proceeding to the " +
                        "next test. Press <b>Continue</b>." +
                        "</li></ol>"
                       );
         // Colour is set, then the left trial is appended before the right one is built.
         testDefinition.setDisplayColor("#193e6d");
         allTestDefinitions.add(testDefinition);

         // A new object for the right-side trial, so the stored left definition is left unchanged.
         testDefinition = new TestDefinition();
         testDefinition.setTestName(HEEL_SLIDE);
         testDefinition.setTestDisplayName(HEEL_SLIDE);
         testDefinition.setConditionName("5x (Right)");
         testDefinition.setStartDelay(3);
         testDefinition.setEndDelay(0);
         testDefinition.setVisible(false);
         testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
         testDefinition.setRecordDurationSeconds(0);
         // Reassigning note is safe here because setAdminInstructions was already called with the
         // left text; the new string names the right leg on the left knee.
         note =   "<ol>"+
                             "<li>Use a stable examination bed \n" +
                             "</li>" +
                             "<li>The subject should remove shoes and roll pant legs rolled up \n" +
                             "</li>" +
                             "<li>The patient is asked to lift the RIGHT leg with the foot flexed and toes pointed to the ceiling, place " +
                             "the RIGHT heel onto the LEFT knee and slide the heel down the front of the shin to the ankle, rest the leg back on the " +
                             "bed, then immediately bring it back to the knee. \n" +
                             "</li>" +
                             "<li>The movement is demonstrated by the examiner." +
                         "</li></ol>";
         testDefinition.setAdminInstructions(note);
         // Mirror of the left-side subject text with RIGHT and LEFT swapped.
         testDefinition.setSubjectInstructions("<ol><ol>" +
                             "<li>Have the subject lay down on the examination bed, without sight of their legs. \n" +
                             "</li>" +
                             "<li>Subject Instructions (Read Aloud to Subject):\n" +
                                 "<ol>" +
                                 "<li><b>Please lay down on the examination bed\n" +
                                 "</li>" +
                                 "<li>Lay quietly and remain still until you hear the tone\n" +
                                 "</li>" +
                                 "<li>Without looking, immediately lift your RIGHT heel with your foot flexed and toes pointed to the ceiling, place your heel onto your opposite knee\n" +
                                 "</li>" +
                                 "<li>Slide your RIGHT heel down the front of your LEFT shin to your ankle, keeping your foot flexed.\n" +
                                 "</li>" +
                                 "<li>Rest your leg back on the bed, then immediately bring it back to your knee and slide again as I demonstrated.\n" +
                                 "</li>" +
                                 "<li>Repeat " +
                                 "task 5 times and then stop with leg resting on the table. " +
                                 "</li>" +
                                 "</ol>" +
                             "</b>\n" +
                         "<li>Press Record (or press <strong>&gt;</strong> on remote) to begin data acquisition." +
                         " There will be a 3 second countdown (subject still period) before the start tone. Stop the recording after the subject has completed the task 5 times.\n" +
                         "</li>" +
                         "<li>On the next screen, the Trial Notes field may be used to enter additional information in regard" +
                         " to subject test performance. Review the Analysis Log before proceeding to the " +
                         "next test. Press <b>Continue</b>." +
                         "</li></ol>"
                        );
          testDefinition.setDisplayColor("#193e6d");
          allTestDefinitions.add(testDefinition);
    }

    /**
     * Builds Heel Tapping left then right, each a fixed 20-second recording. The admin text is the
     * same for both; the subject text names the foot to stomp and ends with
     * SKIP_REDO_STOP_INSTRUCTION as read at build time.
     */
    private static void getHeelTappingDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(HEEL_TAPPING);
        testDefinition.setTestDisplayName(HEEL_TAPPING);
        // Plain "Left" condition, the form the other paired tests in
        // REQUIRE_LEFT_RIGHT_CONDITION_TEST_TYPES also use.
        testDefinition.setConditionName("Left");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // FIXED at 20 seconds, matching "Repeat this for 20 seconds" in the subject text.
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        // Read-aloud steps ask for the left foot; the record step repeats the 3-second countdown
        // and the 20-second automatic stop.
        testDefinition
            .setSubjectInstructions(""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair with both feet flat on the floor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, raise and stomp your left foot on the ground as fast and high as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
        );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
        // Right-foot trial, identical to the left except for the condition name and the foot named
        // in the subject text.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(HEEL_TAPPING);
        testDefinition.setTestDisplayName(HEEL_TAPPING);
        testDefinition.setConditionName("Right");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair with both feet flat on the floor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, raise and stomp your right foot on the ground as fast and high as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Returns the one shared instance, creating it on first call. The instance holds no state of
     * its own; it only lets callers reach the interface methods, which work on the static caches.
     */
    public static TestTypesMobilityLab getInstance()
    {
        // Null means not yet created; after this branch runs once, every later call skips it and
        // returns the stored object.
        if (instance == null)
        {
            instance = new TestTypesMobilityLab();
        }
        return instance;
    }

    /**
     * Builds two Finger to Nose definitions, "Left" then "Right", each a fixed 15-second
     * recording. The subject text asks the subject to repeat the movement for 15 seconds and stop
     * at the second tone, matching the recording length.
     */
    private static void getNoseToFingerDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(FINGER_TO_NOSE);
        testDefinition.setTestDisplayName(FINGER_TO_NOSE);
        testDefinition.setConditionName("Left");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(15);
        // Declared final, so it cannot be reassigned for the right side; that is why the right
        // trial below uses a separate local, noteRight.
        final String note =   "<ol>" +
                "<li>The subject should be seated, back against the chair, heels directly beneath their knees, their feet are flat on the ground, and arms on armrests or thighs\n" +
                "</li>" +
                "<li>Use a stable chair (e.g., no swivel, no wheels)" +
                "</li></ol>\n";
        testDefinition.setAdminInstructions(note);
        testDefinition
            .setSubjectInstructions(""
                + "<ol>"
                + "<li>Have the subject sit in the chair.\n"
                + "</li><li><b><font color=\"#479a44\">Subject Instructions (Read Aloud to Subject):</li>\n" +
                "<ol><li>Please sit with your back against the chair\n" +
                "</li><li>Your arms should be resting comfortably on the arm rests or thighs\n" +
                "</li><li>Start by placing the point of your index finger touching the coordinator\u2019s finger\n" +
                "</li><li>When you hear the tone, move your index finger to touch your nose, then return your finger to " +
                "touch the coordinator\u2019s finger\n" +
                "</li><li>Repeat this movement for 15 seconds, Stop at the sound of the second tone" +
                "</li></ol></b></font>\n" +
                "<li>Press Record (or press <strong>&gt;</strong> on remote) to begin data acquisition." +
                " There will be a 3 second countdown (subject still period) before the start tone. The recording will automatically stop" +
                " after 15 seconds indicated by the second tone.\n" +
                "</li>" +
                "<li>On the next screen, the Trial Notes field may be used to enter additional information in regard" +
                " to subject test performance. Review the Analysis Log before proceeding to the " +
                "next test. Press Continue." +
                "</li>" + 
                SKIP_REDO_STOP_INSTRUCTION +
                "</ol>");
        
        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
        // Right-side trial; a new object keeps the left definition already in the list unchanged.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(FINGER_TO_NOSE);
        testDefinition.setTestDisplayName(FINGER_TO_NOSE);
        testDefinition.setConditionName("Right");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(15);
        // Separate final local for the right-side notes. It matches the left notes except that it
        // has no trailing newline after the closing tag.
        final String noteRight =   "<ol>" +
                "<li>The subject should be seated, back against the chair, heels directly beneath their knees, their feet are flat on the ground, and arms on armrests or thighs\n" +
                "</li>" +
                "<li>Use a stable chair (e.g., no swivel, no wheels)" +
                "</li></ol>";
        testDefinition.setAdminInstructions(noteRight);
        testDefinition
            .setSubjectInstructions(""
                + "<ol>"
                + "<ol><li>Have the subject sit in the chair.\n"
                + "</li><li><b><font color=\"#479a44\">Subject Instructions (Read Aloud to Subject):</li>\n" +
                "<ol><li>Please sit with your back against the chair\n" +
                "</li><li>Your arms should be resting comfortably on the arm rests or thighs\n" +
                "</li><li>Start by placing the point of your index finger touching the coordinator\u2019s finger\n" +
                "</li><li>When you hear the tone, move your index finger to touch your nose, then return your finger to " +
                "touch the coordinator\u2019s finger\n" +
                "</li><li>Repeat this movement for 15 seconds, Stop at the sound of the second tone" +
                "</li></ol></b></font>\n" +
                "<li>Press Record (or press <strong>&gt;</strong> on remote) to begin data acquisition." +
                " There will be a 3 second countdown (subject still period) before the start tone. The recording will automatically stop" +
                " after 15 seconds indicated by the second tone.\n" +
                "</li>" +
                "<li>On the next screen, the Trial Notes field may be used to enter additional information in regard" +
                " to subject test performance. Review the Analysis Log before proceeding to the " +
                "next test. Press Continue." +
                "</li>" + 
                SKIP_REDO_STOP_INSTRUCTION +
                "</ol>");
        
        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }
    
    /**
     * Returns a newly built open-ended Walk definition on each call. It is public and static, so
     * callers can get one without the cached list, and getOriginalDefinitions uses it to place the
     * open-ended walk right after the 2- and 6-minute walks. Because a new object is made each
     * time, changing the returned one does not touch the copy in the cached list.
     */
    public static TestDefinition getOpenEndedWalkTestDefinition()
    {
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(WALK);
        testDefinition.setTestDisplayName(WALK);
        // Open Ended is the condition getDefaultNormAssignments pairs with WALK.
        testDefinition.setConditionName(WALK_OPEN_ENDED);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // No duration is set for this indeterminate recording. The subject text has the operator
        // press Stop to sound the second tone, so the length depends on when Stop is pressed.
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        // Instruction strings are HTML. &ge;, &gt; and &amp; are entities that render as the
        // greater-or-equal sign, > and &, so a plain & added to the text should be written as
        // &amp;.
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a straight walkway &ge; 7m (23ft) long."
                + " Place a 1m (3ft) line of tape at the ends of the walkway, &ge; 1m (3ft) from walls to allow space for turns.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>To normalize subject stance (for anticipatory postural adjustment metrics), the footplate is placed directly behind the start tape and removed before the test to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the ground in the same dimensions as the footplate.</li>\n"
                + "<li>Ensure that the walkway is free from obstructions.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them walk barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Walk behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Subject steps place the footplate, read the instructions aloud and have the footplate
        // removed before recording. Unlike the fixed walks, the record step describes a manual
        // Stop instead of an automatic one.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on the floor just behind the start line.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, arms by your sides with palms facing inward.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still until you hear the first tone.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the end of the first tone, begin walking at a natural and comfortable pace.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>After crossing the tape at the ends of the walkway, turn around"+
                " and walk back the other way. Continue walking back and forth the full"+
                " length of the walkway."+
                "</strong></font></li>\n"
                + "  <li><font color=\"#479a44\"><strong>Stop walking when you hear the second tone.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. Press <strong>Stop</strong> (or press <strong>&gt;</strong> on remote)" + 
                " to initiate the second tone which informs the subject to stop walking."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // Same colour value as the walk, sway, TUG, turn, sit-to-stand and SAW definitions in
        // getOriginalDefinitions that use it.
        testDefinition.setDisplayColor("#193e6d");
        // Returned rather than appended; the caller decides which list, if any, gets it.
        return testDefinition;
    }

    /**
     * Appends the eighteen core definitions in a fixed order: three walks (2-minute, 6-minute,
     * open-ended), eleven sway conditions ending with seated, then TUG, 360 Degree Turn, Sit to
     * Stand and SAW. One local variable is reused, and a new TestDefinition is created before each
     * block, so the objects already appended are never changed afterwards.
     */
    private static void getOriginalDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        // 2-minute walk, the first definition in the catalogue because getTestDefinitions calls
        // this builder first.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(WALK);
        testDefinition.setTestDisplayName(WALK);
        testDefinition.setConditionName(WALK_2_MINUTE);
        // The 3-second start delay is the silent countdown the subject text describes before the
        // start tone.
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        // 120 seconds = 2 × 60, matching "The test will last 2 minutes" in the subject text and
        // the automatic stop after 2 minutes.
        testDefinition.setRecordDurationSeconds(120);
        // Setup for a straight walkway of at least 7m with turn space at both ends, and a
        // footplate used to set stance and then removed before the test.
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a straight walkway &ge; 7m (23ft) long."
                + " Place a 1m (3ft) line of tape at the ends of the walkway, &ge; 1m (3ft) from walls to allow space for turns.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>To normalize subject stance (for anticipatory postural adjustment metrics), the footplate is placed directly behind the start tape and removed before the test to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the ground in the same dimensions as the footplate.</li>\n"
                + "<li>Ensure that the walkway is free from obstructions.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them walk barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Walk behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // The read-aloud steps end with stopping at the second tone, which comes when the fixed
        // 120 seconds run out.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on the floor just behind the start line.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, arms by your sides with palms facing inward.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still until you hear the first tone.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the end of the first tone, begin walking at a natural and comfortable pace.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>After crossing the tape at the ends of the walkway, turn around"+
                " and walk back the other way. Continue walking back and forth the full"+
                " length of the walkway."+
                "</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The test will last 2 minutes. Stop walking when you hear the second tone.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 2 minutes"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // Walk definitions use this colour; the sway conditions below vary theirs.
        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // 6-minute walk, built with a fresh object so the 2-minute one already appended stays
        // unchanged.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(WALK);
        testDefinition.setTestDisplayName(WALK);
        testDefinition.setConditionName(WALK_6_MINUTE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        // 360 seconds = 6 × 60. The encouragement phrases in the subject text are timed at 300,
        // 240, 180, 120 and 60 seconds left, that is 360 − 60·k for k = 1 to 5.
        testDefinition.setRecordDurationSeconds(360);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a straight walkway 30m (98.5ft) long. If using an alternate walkway length, ensure the same length is utilized during subsequent test visits.</li>\n"
                + "<li>Place a 15 cm (6 inch) line of tape to mark the start and endpoints of the course, &ge; 1m (3ft) from walls to allow space for turns.</li>\n"
                + "<li>Place the provided cones at each endpoint of the course, lining up the straight edge of the cone with the inside edge of the tape.</li>\n"
                + "<li>Ensure that the walkway is free from obstructions.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them walk barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Walk behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Unlike the 2-minute walk, this text starts with 10 minutes of seated rest, uses cones
        // rather than a footplate, and asks the subject to walk as far as possible.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Have the subject sit and rest in a chair for 10 mins before the test starts.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet just behind and to the right of the start cone.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, arms by your sides with palms facing inward.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The goal of this test is to walk as far as possible in six minutes.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still until you hear the first tone.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the end of the first tone, walk quickly (yet safely) for the duration of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>After each minute, I will be informing you how much time you have left.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Pivot briskly around the cones and continue walking back and forth the full"+
                " length of the walkway without hesitation."+
                "</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The test will last 6 minutes. Stop walking when you hear the second tone.</strong></font></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 6 minutes"
                + " indicated by the second tone. If the subject does not hear the second tone, tell them to stop walking."
                + "</li>\n"
                + "<li>Provide the following <strong>Phrases of Encouragement</strong> to the subject while walking at the following 1-minute intervals.\n"
                + "<ol>\n<li>300 seconds left: <font color=\"#479a44\"><strong>You are doing well. You have 5 minutes to go.</strong></font></li>\n"
                + "<li>240 seconds left: <font color=\"#479a44\"><strong>Keep up the good work. You have 4 minutes to go.</strong></font></li>\n"
                + "<li>180 seconds left: <font color=\"#479a44\"><strong>You are doing well. You are halfway done.</strong></font></li>\n"
                + "<li>120 seconds left: <font color=\"#479a44\"><strong>Keep up the good work. You have only 2 minutes left.</strong></font></li>\n"
                + "<li>60 seconds left: <font color=\"#479a44\"><strong>You are doing well. You have only 1 minute to go.</strong></font></li>\n</ol>\n</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // The 6-minute walk is appended, then the open-ended walk follows it.
        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);
        
        // Adds a freshly built open-ended walk so the three walk conditions stay together in the
        // list.
        allTestDefinitions.add(getOpenEndedWalkTestDefinition());

        // First of the eleven sway definitions; all use the test and display name SWAY and differ
        // by condition.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_FEET_APART_EYES_OPEN_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        // 30 seconds, the "entire 30-second test" the subject text describes; the other sway
        // conditions use the same length.
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, place a 1m (3ft) line of tape 1m (3 ft) from a wall. Center a fixed object on the wall, such as a picture, at subject eye-level.</li>\n"
                + "<li>To normalize subject stance, the footplate is placed directly behind the tape and removed before the trial to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the ground in the same dimensions as the footplate.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Footplate sets foot width and is removed before recording; the subject keeps eyes open
        // for this firm-surface condition.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on the floor behind the line of tape.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // Foam-surface variant of feet apart, eyes open. Its admin text adds a foam balance pad of
        // stated size with the footplate on top of it.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_FEET_APART_EYES_OPEN_FOAM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        // Pad dimensions are written with escaped quotes (\") for inches inside the Java string.
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, place a 1m (3ft) line of tape 1m (3 ft) from a wall. Center a fixed object on the wall, such as a picture, at subject eye-level.</li>\n"
                + "<li>Place a non-slip 20\"x16\"x2.5\" foam balance pad directly behind the tape.</li>\n"
                + "<li>To normalize subject stance, the footplate is to be placed on top of the pad and removed before the trial to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the pad in the same dimensions as the footplate.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Subject text has the subject step onto the pad before aligning with the footplate.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on top of the foam balance pad.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Step on the foam balance pad and place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // Sway conditions do not share one colour; this one uses its own value.
        testDefinition.setDisplayColor("#521954");
        allTestDefinitions.add(testDefinition);

        // Eyes-closed firm-surface condition; its admin text leaves out the wall target, since the
        // subject's eyes are closed.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_FEET_APART_EYES_CLOSED_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>To normalize subject stance, the footplate is to be utilized and removed before the trial to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the ground in the same dimensions as the footplate.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on the floor.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Close your eyes and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);

        // Eyes-closed foam-surface condition, combining the pad setup with the eyes-closed
        // read-aloud step.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_FEET_APART_EYES_CLOSED_FOAM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, utilize a non-slip 20\"x16\"x2.5\" foam balance pad.</li>\n"
                + "<li>To normalize subject stance, the footplate is to be placed on top of the pad and removed before the trial to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the pad in the same dimensions as the footplate.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on top of the foam balance pad.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Step on the foam balance pad and place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Close your eyes and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // The colour here is the same #rrggbb value used for the read-aloud text colour in the
        // instruction HTML.
        testDefinition.setDisplayColor("#479a44");
        allTestDefinitions.add(testDefinition);
        // Feet-together conditions start here; unlike the feet-apart ones they use no footplate,
        // and the subject places the feet touching.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_FEET_TOGETHER_EYES_OPEN_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, place a 1m (3ft) line of tape 1m (3 ft) from a wall. Center a fixed object on the wall, such as a picture, at subject eye-level.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Subject text has no footplate step; toes are aligned with the tape.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Align your toes with the tape and place your feet together so that they are touching.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // Feet together with eyes closed; no tape alignment or wall target is mentioned.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_FEET_TOGETHER_EYES_CLOSED_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet together so that they are touching.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Close your eyes and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // Tandem stance with eyes open. Admin text adds a step to find the dominant foot, which
        // the subject puts forward.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_TANDEM_FEET_EYES_OPEN_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        // The dominance question in the admin text is written with escaped double quotes inside
        // the Java string.
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, place a 1m (3 ft) line of tape 1m (3ft) from a wall. Center a fixed object on the wall, such as a picture, at subject eye-level.</li>\n"
                + "<li>Determine foot dominance by asking the subject, \"which foot would you kick a soccer ball with?\" The answer is their dominant foot.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Subject text has only four read-aloud steps, with no footplate or setup line before
        // them.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Stand quietly in a tandem stance with your dominant foot forward, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // Both tandem conditions share this colour.
        testDefinition.setDisplayColor("#005c4c");
        allTestDefinitions.add(testDefinition);

        // Tandem stance with eyes closed; admin text keeps the dominance step but drops the wall
        // target.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_TANDEM_FEET_EYES_CLOSED_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>Determine foot dominance by asking the subject, \"which foot would you kick a soccer ball with?\" The answer is their dominant foot.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Stand quietly in a tandem stance with your dominant foot forward, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Close your eyes and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#005c4c");
        allTestDefinitions.add(testDefinition);

        // One-foot stance with eyes closed, standing on the non-dominant foot.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_ONE_FOOT_EYES_CLOSED_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>Determine foot dominance by asking the subject, \"which foot would you kick a soccer ball with?\" The answer is their dominant foot.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Stance is on the non-dominant foot, the opposite of the tandem conditions, where the
        // dominant foot goes forward.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Stand quietly on your non-dominant foot with your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Close your eyes and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // The one-foot conditions and the seated condition share this colour.
        testDefinition.setDisplayColor("#0a67b2");
        allTestDefinitions.add(testDefinition);

        // One-foot stance with eyes open; toes are aligned with the tape first.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition
            .setConditionName(SWAY_ONE_FOOT_EYES_OPEN_FIRM_SURFACE);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, place a 1m (3 ft) line of tape 1m (3ft) from a wall. Center a fixed object on the wall, such as a picture, at subject eye-level.</li>\n"
                + "<li>Determine foot dominance by asking the subject, \"which foot would you kick a soccer ball with?\" The answer is their dominant foot.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them stand barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Align your toes with the tape, then stand quietly on your non-dominant foot with your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still without talking or moving for the entire 30-second test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The first tone will indicate the start of the test.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone will indicate the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#0a67b2");
        allTestDefinitions.add(testDefinition);

        // Seated sway, the last of the eleven sway definitions, still a fixed 30-second recording.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SWAY);
        testDefinition.setTestDisplayName(SWAY);
        testDefinition.setConditionName(SWAY_SEATED);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        // Setup asks for a seat high enough that the feet do not reach the floor, and for the
        // sternum strap to be tightened so the sensor sits firmly.
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a chair or examination table tall enough so that the subject's feet do not touch the ground.</li>\n"
                + "<li>Ensure that the Opal sensor is firmly in contact with the sternum by tightening the sternum strap.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Please sit quietly with your feet and back unsupported.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Place your hand on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the sound of the first tone, look straight ahead and remain as still as possible.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Hold this position for 30 seconds</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone indicates the completion of the test.</strong></font></li>\n"
                + "</ol>\n"
                + "</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 30 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        testDefinition.setDisplayColor("#0a67b2");
        allTestDefinitions.add(testDefinition);

        // TUG on a 3m walkway. It ends when the subject sits back down, so it is indeterminate.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(TUG);
        testDefinition.setTestDisplayName(TUG);
        testDefinition.setConditionName(TUG_3M_WALKWAY);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        // No duration is set; the operator presses Stop once the subject is seated again, as the
        // subject text describes.
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);

        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>Measure a straight 3m (10ft) long walkway from the front of the chair."
                + " Place a 1m (3ft) line of tape at the end of the walkway, &ge; 1m (3ft) from walls to allow space for the turn.</li>\n"
                + "<li>Ensure that the walkway is free from obstructions.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them walk barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Walk behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Read-aloud steps cover sitting, standing without hands, walking past the tape, turning
        // and sitting back down.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Please sit with your back against the chair.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Place your arms across your chest.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Put both feet flat on the floor with your heels directly beneath your knees.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the end of the first tone, stand up from the chair without using your hands and walk toward the line of tape on the floor as quickly and safely as possible.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Once you cross the tape, turn around, walk back, and sit down with your back against the chair.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Sit quietly until you hear the second tone.</strong></font></li>\n"
                + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. Press <strong>Stop</strong> (or press <strong>&gt;</strong> on remote)" + 
                " when the subject has returned to the sitting position with their back against the chair."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // 360 Degree Turn, one repetition: a full turn right, then a full turn left.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(TURN);
        testDefinition.setTestDisplayName(TURN);
        testDefinition.setConditionName(TURN_1X);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, place a 1m (3ft) line of tape on the floor to mark the start and stop position.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them perform the test barefooted. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // The operator presses Stop to sound the second tone once both turns are done, which is
        // why the record type is indeterminate.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Stand with your toes aligned with the tape.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the end of the first tone, turn completely around to the right until you are facing the same direction, immediately followed by turning completely around to the left.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Remain still until you hear the second tone which indicates the completion of the test.</strong></font></li>\n"
                + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. Press <strong>Stop</strong> (or press <strong>&gt;</strong> on remote) to initiate the second tone when the subject has completed"
                + " the test."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // Sit to Stand with five repetitions, indeterminate, stopped by the operator when the
        // subject sits down the fifth time.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SIT_TO_STAND);
        testDefinition.setTestDisplayName(SIT_TO_STAND);
        testDefinition.setConditionName(SIT_TO_STAND_5X);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them perform the test barefooted. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // The "5 times" in the read-aloud steps matches the "5x" condition name.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Please sit with your back against the chair.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Place your arms across your chest.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Put both feet flat on the floor with your heels directly beneath your knees.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>When you hear the first tone, stand up straight as quickly as you can, then sit back down.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Keep your arms folded across your chest if possible.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Repeat arising from the chair and sitting back down for a total of 5 times.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>The second tone indicates the completion of the test.</strong></font></li>\n"
                + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. Press <strong>Stop</strong> (or press <strong>&gt;</strong> on remote) when the subject has returned to the sitting position the 5th time."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

        // SAW on a 7m walkway: a timed quiet stance followed by a walk. It is indeterminate and
        // carries one audio cue.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(SAW);
        testDefinition.setTestDisplayName(SAW);
        testDefinition.setConditionName(SAW_7M);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        // Times and sound names go in as two lists built in step, one entry each here, so entry 0
        // of the times goes with entry 0 of the names.
        final List<Integer> audioCueTimes = new ArrayList<Integer>();
        audioCueTimes.add(30);
        final List<String> audioCueFilePaths = new ArrayList<String>();
        // A single cue named "beep" at time 30. The subject text asks for 30 seconds of still
        // standing after the first tone before the second tone starts the walk; changing this time
        // without the text would make the two disagree.
        audioCueFilePaths.add("beep");
        // Cues are attached before the instructions; SAW is the only definition in this class that
        // sets any.
        testDefinition.setAudioCues(audioCueTimes, audioCueFilePaths);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a straight walkway 7m (23ft) long."
                + " Place a 1m (3ft) line of tape at the ends of the walkway, &ge; 1m (3ft) from walls to allow space for turns.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>To normalize subject stance (for anticipatory postural adjustment metrics), the footplate is placed directly behind the start tape and removed before the test to avoid any tripping hazard. Alternatively, stance can be normalized with tape on the ground in the same dimensions as the footplate.</li>\n"
                + "<li>Ensure that the walkway is free from obstructions.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press <strong>&gt;</strong> to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> The subject should wear comfortable walking shoes (no high-heels or flip-flops). Ideally, the same shoes should be worn each visit. If not, have them walk barefoot. Ensure sensors are visible and not hindered by clothing, jewelry, etc. Stand and walk behind and to the side of the subject for safety if concerned about fall risk.</li>\n"
                + "</ol>"
        );
        // Read-aloud steps have three tones: start, the cue that starts walking, and the final
        // tone the operator triggers with Stop.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li>Place the footplate on the floor just behind the start line.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><font color=\"#479a44\"><strong>Place your feet around the footplate, aligning your heels with the short edge.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Stand upright with straight legs, and your hands on your hips.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Look forward and remain still.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the first tone, continue to look forward with your eyes open, and remain still without talking or moving for 30 seconds.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>At the second tone, relax your arms by your sides and begin walking at a natural and comfortable pace.</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>"+
                "After crossing the tape at the end of the walkway, turn around, "+
                "walk back and stop at the starting point "+
                "without turning back around.\n"+
                "</strong></font></li>\n"
                + "<li><font color=\"#479a44\"><strong>Remain still until you hear the final tone.</strong></font></li>\n"
                + "</ol>\n</li>\n"
                + "<li><strong>REMOVE FOOTPLATE BEFORE STARTING TEST.</strong></li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)"
                + " to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the"
                + " start tone. Press <strong>Stop</strong> (or press <strong>&gt;</strong> on remote) to initiate the final tone when the subject has stopped walking."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );
        // SAW is appended last, so it closes the eighteen definitions from this builder.
        testDefinition.setDisplayColor("#4ac4d4");
        allTestDefinitions.add(testDefinition);

    }

    /**
     * Appends four sensor placement definitions in the order left wrist, right wrist, left foot,
     * right foot, each a fixed 3-second recording. The wrist trials ask for a door-knob rotation
     * of one wrist and the foot trials for toe tapping of one foot, so movement is limited to one
     * side.
     */
    private static void getPlacementDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        // Shared display name for all four placement definitions.
        final String testDisplayName = PLACEMENT;

        TestDefinition testDefinition = new TestDefinition();
        testDefinition.setTestName(PLACEMENT);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(PLACEMENT_LEFT_WRIST);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        // 3 seconds, matching "The test will last 3 seconds" in the subject text.
        testDefinition.setRecordDurationSeconds(3);
        testDefinition.setAdminInstructions(""
            + "<ol>\n"
            + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
            + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
            + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
            + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
            + "</ol>"
        );
        // Subject text names the left wrist and tells the subject not to move the other one.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Extend your left arm fully out in front of you.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the end of the first tone, rotate your left wrist back and forth, as if" + " turning a door knob. Do not move your other wrist.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The test will last 3 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Stop when you hear the second tone.</strong></span></li>\n" + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 3 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);

        // Right-wrist trial, the same as the left apart from the condition and the side named in
        // the text.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(PLACEMENT);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(PLACEMENT_RIGHT_WRIST);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(3);
        testDefinition.setAdminInstructions(""
            + "<ol>\n"
            + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
            + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
            + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
            + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
            + "</ol>"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Extend your right arm fully out in front of you.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the end of the first tone, rotate your right wrist back and forth, as if" + " turning a door knob. Do not move your other wrist.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The test will last 3 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Stop when you hear the second tone.</strong></span></li>\n" + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 3 seconds"
                + " indicated by the second tone."
                + "</li>"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);

        // Left-foot trial; the subject taps the left toes without lifting the heel.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(PLACEMENT);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(PLACEMENT_LEFT_FOOT);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(3);
        testDefinition.setAdminInstructions(""
            + "<ol>\n"
            + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
            + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
            + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
            + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
            + "</ol>\n"
        );
        // Same record and continue steps as the wrist trials, with 3 seconds and the automatic
        // stop.
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the end of the first tone, tap your left toes without interruption" + " and without lifting your heel. Do not move your other foot.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The test will last 3 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Stop when you hear the second tone.</strong></span></li>\n" + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 3 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);

        // Right-foot trial, last of the four placement definitions.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(PLACEMENT);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(PLACEMENT_RIGHT_FOOT);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(3);
        testDefinition.setAdminInstructions(""
            + "<ol>\n"
            + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
            + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
            + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
            + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
            + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions("<ol>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the end of the first tone, tap your right toes without interruption" + " and without lifting your heel. Do not move your other foot.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The test will last 3 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Stop when you hear the second tone.</strong></span></li>\n" + "</ol>\n</li>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote)" + " to begin data acquisition. There will"
                + " be a silent 3-second countdown (subject still period) before the"
                + " start tone. The recording will automatically stop after 3 seconds"
                + " indicated by the second tone."
                + "</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Gives callers the shared list of test names that come in left and right conditions.
     */
    public static List<String> getRequireLeftRightConditionTestTypes()
    {
        // The field itself is returned, not a copy, so changes made through the result change the
        // list seen by every later caller.
        return REQUIRE_LEFT_RIGHT_CONDITION_TEST_TYPES;
    }

    /**
     * Appends Toe Tapping left then right, each a fixed 20-second recording, with the same admin
     * text and a subject text that names the foot.
     */
    private static void getToeTappingDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(TOE_TAPPING);
        testDefinition.setTestDisplayName(TOE_TAPPING);
        testDefinition.setConditionName("Left");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        // 20 seconds, matching the "Repeat this for 20 seconds" read-aloud step.
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        // Read-aloud steps keep the heel down and tap the named foot; SKIP_REDO_STOP_INSTRUCTION
        // is added just before the closing tag.
        testDefinition
            .setSubjectInstructions(""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair with both feet flat on the floor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, keep your heel on ground, and tap your left foot as fast and big as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION + "</ol>"
            );
        testDefinition.setDisplayColor("#193e6d");

        allTestDefinitions.add(testDefinition);
        
        // Right-foot trial, built as a new object so the left one already appended keeps its
        // settings.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(TOE_TAPPING);
        testDefinition.setTestDisplayName(TOE_TAPPING);
        testDefinition.setConditionName("Right");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair with both feet flat on the floor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, keep your heel on ground, and tap your right foot as fast and big as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION + "</ol>"
            );
        testDefinition.setDisplayColor("#193e6d");

        allTestDefinitions.add(testDefinition);
    }

    /**
     * Appends three tremor definitions, resting, postural arms forward and postural arms lateral,
     * each a fixed 20-second recording. They share the admin text; the subject text changes the
     * arm position and always asks for 20 seconds of sitting still.
     */
    private static void getTremorDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        final String testDisplayName = TREMOR;
        TestDefinition testDefinition;

        testDefinition = new TestDefinition();
        testDefinition.setTestName(TREMOR);
        testDefinition.setTestDisplayName(testDisplayName);
        // Resting condition: hands rest on the thighs rather than being held up.
        testDefinition.setConditionName(TREMOR_RESTING);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        // 20 seconds, matching "sit quietly in this position for 20 seconds" in the subject text.
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        // Read-aloud steps ask the subject not to suppress tremor, then to hold the position from
        // the first tone to the second.
        testDefinition
            .setSubjectInstructions("<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Place your hands in your lap, resting one wrist on each thigh.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Look straight ahead and do not attempt to suppress tremor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, sit quietly in this position for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);

        // Arms-forward postural condition, with arms parallel to the ground and palms down.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(TREMOR);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(TREMOR_ARMS_FORWARD);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(
            ""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Raise your arms out in front of your body so that they are parallel to the ground.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Face your palms down with your wrists straight.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Keep your fingers comfortably separated.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Look straight ahead and do not attempt to suppress tremor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, sit quietly in this position for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);

        // Arms-lateral postural condition, with elbows out and hands almost touching at nose
        // level.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(TREMOR);
        testDefinition.setTestDisplayName(testDisplayName);
        testDefinition.setConditionName(TREMOR_ARMS_LATERAL);
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(
            ""
                + "<ol>\n"
                + "<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Raise your elbows out to the side so that your arms are parallel to the ground.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Place your hands so that they do not quite touch each other at the level of your nose.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Keep your fingers comfortably separated.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Look straight ahead and do not attempt to suppress tremor.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, sit quietly in this position for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
    }

    /**
     * Appends four definitions in order: hand pronation-supination left and right, then fast
     * alternating hand left and right. Each is a fixed 20-second recording with the plain "Left"
     * or "Right" condition that REQUIRE_LEFT_RIGHT_CONDITION_TEST_TYPES lists these two tests
     * under.
     */
    private static void getWristRotationDefinitions(
        final List<TestDefinition> allTestDefinitions)
    {
        TestDefinition testDefinition;

        // Hand pronation-supination, left arm extended with the palm down.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(HAND_PRONATION_SUPINATION);
        testDefinition.setTestDisplayName(HAND_PRONATION_SUPINATION);
        testDefinition.setConditionName("Left");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(
            ""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Extend your left arm out in front of you with your palm facing down.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, alternate turning your palm up and down as fast and fully as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
        // Right-arm trial of the same test, a fresh object so the left definition keeps its
        // values.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(HAND_PRONATION_SUPINATION);
        testDefinition.setTestDisplayName(HAND_PRONATION_SUPINATION);
        testDefinition.setConditionName("Right");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(
            ""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Extend your right arm out in front of you with your palm facing down.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, alternate turning your palm up and down as fast and fully as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
        // Fast alternating hand differs from pronation-supination in posture: upper arm at the
        // side with the elbow bent to 90 degrees.
        testDefinition = new TestDefinition();
        testDefinition.setTestName(FAST_ALTERNATING_HAND);
        testDefinition.setTestDisplayName(FAST_ALTERNATING_HAND);
        testDefinition.setConditionName("Left");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        // Read-aloud steps name the left side; the record step and the trailing
        // SKIP_REDO_STOP_INSTRUCTION match the other 20-second trials.
        testDefinition
            .setSubjectInstructions(
            ""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>With your left upper arm at your side, bend your elbow to a 90 degree angle.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, alternate turning your left palm up and down as fast as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
        testDefinition = new TestDefinition();
        testDefinition.setTestName(FAST_ALTERNATING_HAND);
        testDefinition.setTestDisplayName(FAST_ALTERNATING_HAND);
        testDefinition.setConditionName("Right");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(0);
        testDefinition.setVisible(false);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(20);
        testDefinition
            .setAdminInstructions(""
                + "<ol>\n"
                + "<li>For best results, use a standard 46cm (18in) chair (armless, no swivel, no wheels, no rocker).</li>\n"
                + "<li>Prior to the recording, demonstrate how to perform the test correctly while reading the Subject Instructions to the subject.</li>\n"
                + "<li>Do not talk or interact with the subject during the recording as it may affect the results.</li>\n"
                + "<li>The wireless remote can be used to administer the test if away from the computer. (Insert USB from remote into computer, switch remote to ON, press &gt; to start and to advance).</li>\n"
                + "<li><strong>Subject Preparation &amp; Safety:</strong> Ensure sensors are visible and not hindered by clothing, jewelry, etc. Assist the subject in and out of the chair if concerned about fall risk.</li>\n"
                + "</ol>\n"
        );
        testDefinition
            .setSubjectInstructions(
            ""
                + "<ol>\n<li>Have the subject sit in the chair.</li>\n"
                + "<li><strong>Subject Instructions (Read Aloud to Subject):</strong></li>\n"
                + "<ol>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Please sit with your back against the chair.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>With your right upper arm at your side, bend your elbow to a 90 degree angle.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>At the sound of the first tone, alternate turning your right palm up and down as fast as possible.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>Repeat this for 20 seconds.</strong></span></li>\n"
                + "<li><span style=\"color: #479a44;\"><strong>The second tone indicates the completion of the test.</strong></span></li>\n"
                + "</ol>\n"
                + "<li>Press <strong>Record</strong> (or press <strong>&gt;</strong> on remote) to begin data acquisition. There will be a silent 3-second countdown (subject still period) before the start tone. The recording will automatically stop after 20 seconds indicated by the second tone.</li>\n"
                + "<li>On the next screen, the <strong>Trial Notes</strong> field may be used to enter additional information in regard to subject test performance. Review the <strong>Analysis Log</strong> before proceeding to the next test. Press <strong>Continue.</strong></li>\n"
                + SKIP_REDO_STOP_INSTRUCTION
                + "</ol>"
            );

        testDefinition.setDisplayColor("#193e6d");
        allTestDefinitions.add(testDefinition);
        
    }

    /**
     * Returns the default condition for six test names, building the map on first call. Worked
     * example: get(SWAY) gives "Feet Apart, Eyes Open, Firm Surface" and get(WALK) gives "Open
     * Ended". A test name with no entry, such as TREMOR, gives null from get.
     */
    @Override
    public Map<String, String> getDefaultNormAssignments()
    {

        // Once built, the same HashMap is returned, so changes a caller makes to it are seen by
        // every later caller.
        if (defaultNormAssignments != null)
        {
            return defaultNormAssignments;
        }
        // The field is assigned before the puts, so the map is stored in the cache before it is
        // filled.
        defaultNormAssignments = new HashMap<String, String>();
        // Keys are test names and values are condition names; each value matches a condition that
        // getOriginalDefinitions builds for that test.
        defaultNormAssignments.put(WALK, WALK_OPEN_ENDED);
        defaultNormAssignments.put(TUG, TUG_3M_WALKWAY);
        defaultNormAssignments.put(SWAY,
            SWAY_FEET_APART_EYES_OPEN_FIRM_SURFACE);
        defaultNormAssignments.put(TURN, TURN_1X);
        defaultNormAssignments.put(SIT_TO_STAND, SIT_TO_STAND_5X);
        defaultNormAssignments.put(SAW, SAW_7M);

        // Holds six entries: WALK, TUG, SWAY, TURN, SIT_TO_STAND and SAW.
        return defaultNormAssignments;
    }

    /**
     * Returns the full definition catalogue, building it on first call by running the group
     * builders in order into one list.
     */
    @Override
    public List<TestDefinition> getTestDefinitions()
    {
        // After the first build this returns at once, so a later change in AppContext's Mobility
        // Exchange association does not reach the instruction text already stored.
        if (testDefinitions != null)
        {
            return testDefinitions;
        }
        // Has to come before the builders: each builder concatenates SKIP_REDO_STOP_INSTRUCTION as
        // it runs, so setting it afterwards would leave the built texts without the clinical item.
        // If the association check is false, the field keeps its current value.
        if(AppContext.isAssociatedWithMobilityExchange()){
            SKIP_REDO_STOP_INSTRUCTION = CLINICAL_SKIP_REDO_STOP_INSTRUCTION;
        }
        // The cache field is assigned before the builders fill it, and the builders append to this
        // same object.
        testDefinitions = new ArrayList<TestDefinition>();
        // Call order fixes list order: 18 core definitions, then 4 wrist rotation, 2 toe tapping,
        // 2 heel tapping, 4 placement and 3 tremor.
        getOriginalDefinitions(testDefinitions);
        getWristRotationDefinitions(testDefinitions);
        getToeTappingDefinitions(testDefinitions);
        getHeelTappingDefinitions(testDefinitions);
        getPlacementDefinitions(testDefinitions);
        getTremorDefinitions(testDefinitions);
        // Actigraphy and passive lumbar add one definition each, bringing the total to 18 + 4 + 2
        // + 2 + 4 + 3 + 1 + 1 = 35.
        getActigraphyDefinitions(testDefinitions);
        getPassiveLumbarDefinitions(testDefinitions);
        // Returns the cached list itself, so callers share one set of TestDefinition objects.
        return testDefinitions;

    }

    /**
     * Returns the list of test names, built once in a fixed order and then reused.
     */
    @Override
    public List<String> getTestTypes()
    {
        if (testTypes != null)
        {
            return testTypes;
        }
        // Assigned to the cache before it is filled, like the other lazy getters here.
        testTypes = new ArrayList<String>();
        testTypes.add(WALK);
        testTypes.add(TUG);
        testTypes.add(SWAY);
        testTypes.add(TURN);
        testTypes.add(SIT_TO_STAND);
        testTypes.add(SAW);
        testTypes.add(HAND_PRONATION_SUPINATION);
        testTypes.add(TOE_TAPPING);
        testTypes.add(PLACEMENT);
        testTypes.add(TREMOR);
        testTypes.add(FINGER_TAPPING);
        testTypes.add(HEEL_SLIDE);
        testTypes.add(FINGER_TO_NOSE);
        testTypes.add(HEEL_TAPPING);
        testTypes.add(ACTIGRAPHY);
        testTypes.add(PASSIVE_LUMBAR);
        testTypes.add(FAST_ALTERNATING_HAND);
        // Seventeen names in this order, from WALK to FAST_ALTERNATING_HAND; the same list object
        // is handed to every caller.
        return testTypes;
    }

}
