/*
 * Supplies a fixed catalogue of mobility test types and their recording setups, exposed through
 * the TestTypes interface. One shared object is handed out by getInstance, and each getter fills a
 * static field the first time it is called and returns that same object on every later call.
 * getTestDefinitions builds sixteen TestDefinition entries, each pairing a test name with a
 * condition name, start and end delays, a recording mode, and instruction text. getTestTypes lists
 * the five test name constants, and getDefaultNormAssignments returns a map that starts out empty.
 * No getter depends on another, so they may be called in any order.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the catalogue in static fields rather than instance fields, so every object of this class,
 * including the one from getInstance, sees and returns the same cached map and lists.
 */
public class TestTypesMobilityLabV1 implements TestTypes 
{
    /**
     * The definitions built in getTestDefinitions use literal test names equal to these values, so
     * a definition's test name can be matched against these constants with equals.
     */
    public static final String IWALK                            = "IWalk";
    public static final String ISWAY                            = "ISway";
    public static final String ITUG                             = "ITUG";
    public static final String ISAW                             = "ISAW";
    public static final String ICTSIB                           = "ICTSIB";
    
    /**
     * Stays null until the first getInstance call creates the object, and is returned unchanged
     * after that.
     */
    static TestTypesMobilityLabV1 instance                      = null;
    /**
     * Each cache below is null until its getter first runs; the null check in the getter is the
     * only thing that decides whether the content is built, so once set a cache is never rebuilt.
     */
    static Map<String, String> defaultNormAssignments           = null;
    static List<TestDefinition> testDefinitions                 = null;
    static List<String> testTypes                               = null;

    /**
     * Creates the object lazily on the first call and returns the same reference on every later
     * call.
     */
    public static TestTypesMobilityLabV1 getInstance()
    {
        if(instance == null)
        {
            instance = new TestTypesMobilityLabV1();
        }
        
        return instance;
    }
    
    /**
     * Returns the same HashMap object on every call, so an entry one caller puts into it is
     * visible to every later caller.
     */
    @Override
    public Map<String, String> getDefaultNormAssignments()
    {
        // A non-null cache means the map was already created, so the existing object is returned
        // instead of a fresh empty one.
        if(defaultNormAssignments != null)
        {
            return defaultNormAssignments;
        }
        
        // maps norms to a given test
        defaultNormAssignments = new HashMap<String, String>();

        // The map is returned with no entries, so a lookup for any test name gives null until some
        // caller adds one.
        return defaultNormAssignments;
    }
    
    /**
     * Builds the definition list once, in a fixed order, and returns that same list on every later
     * call; callers that add to or remove from it change what all later callers get.
     */
    @Override
    public List<TestDefinition> getTestDefinitions()
    {
        // Skipping the rebuild keeps the definition objects identical across calls, so a change a
        // caller makes to one definition is still there on the next call.
        if(testDefinitions != null)
        {
            return testDefinitions;
        }
        
        // construct a listing of the tests and conditions
        testDefinitions = new ArrayList<TestDefinition>();
        // One variable is reused for every entry, but each block below assigns a new
        // TestDefinition before setting fields, so the list holds separate objects rather than
        // sixteen references to one.
        TestDefinition testDefinition = null;
        
        // IWALK, default condition
        testDefinition = new TestDefinition();
        testDefinition.setTestName("IWalk");
        testDefinition.setConditionName("default");
        // Start and end delays are set per definition; the walking tests use 5, the TUG tests 3,
        // and the standing tests 0.
        testDefinition.setStartDelay(5);
        testDefinition.setEndDelay(5);
        // An INDETERMINATE entry sets no record duration, while every FIXED entry below also calls
        // setRecordDurationSeconds.
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for IWalk with the default condition");
        testDefinition.setSubjectInstructions(
                "When I say \"Walk\", start walking at a natural and comfortable pace. When I say " +
                "\"Stop\", stop where you are and wait for the tone or are told the test is " +
                "complete.");
        // Video paths are given as the name "default" rather than a file path, leaving resolution
        // to whatever reads the definition.
        testDefinition.setSubjectInstructionVideoPath("default");
        testDefinitions.add(testDefinition);
        
        // IWALK, 2-minute condition
        testDefinition = new TestDefinition();
        testDefinition.setTestName("IWalk");
        // Shares the test name IWalk with the entry above, so a lookup by test name alone matches
        // both; the condition name is what tells them apart.
        testDefinition.setConditionName("2-minute");
        testDefinition.setStartDelay(5);
        testDefinition.setEndDelay(5);
        // Unlike the default IWalk condition, this one records for a set time: 120 seconds, which
        // is the two minutes the condition name states.
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(120);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for IWalk with the 2-minute condition");
        testDefinition.setSubjectInstructions(
                        "When I say \"Walk\", start walking at a natural and comfortable pace. When I say " +
                        "\"Stop\", stop where you are and wait for the tone or are told the test is " +
                        "complete.");
        testDefinition.setSubjectInstructionVideoPath("default");
        testDefinitions.add(testDefinition);
        
        // ITUG, default condition
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ITUG");
        testDefinition.setConditionName("default");
        // Both ITUG entries use a delay of 3 on each side with an open-ended recording; only the
        // condition name and admin text differ between them.
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(3);
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ITUG with the default condition");
        testDefinition.setSubjectInstructions(
                        "When I say \"Walk\", stand up from the chair, walk just past the line at the end " +
                        "of the walkway, turn around, walk back, and sit down. Walk at a natural and " +
                        "comfortable pace, looking straight ahead. After you sit back down, sit quietly " +
                        "until you hear the tone or are told the test is complete. Try not to use your " +
                        "hands to assist yourself during standing or sitting.");
        testDefinition.setSubjectInstructionVideoPath("default");
        testDefinitions.add(testDefinition);
        
        // ITUG, 3-meter condition
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ITUG");
        // The subject instruction text here is the same as in the default ITUG entry above.
        testDefinition.setConditionName("3-meter");
        testDefinition.setStartDelay(3);
        testDefinition.setEndDelay(3);
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ITUG with the 3-meter condition");
        testDefinition.setSubjectInstructions(
                        "When I say \"Walk\", stand up from the chair, walk just past the line at the end " +
                        "of the walkway, turn around, walk back, and sit down. Walk at a natural and " +
                        "comfortable pace, looking straight ahead. After you sit back down, sit quietly " +
                        "until you hear the tone or are told the test is complete. Try not to use your " +
                        "hands to assist yourself during standing or sitting.");
        testDefinition.setSubjectInstructionVideoPath("default");
        testDefinitions.add(testDefinition);
        
        // Isway, default condition
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISway");
        testDefinition.setConditionName("default");
        // Zero delays mean the recording window is exactly the fixed 30 seconds set below, with no
        // lead-in or trailing time.
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ISway with the default condition");
        testDefinition.setSubjectInstructions(
                        "Stand quietly with your arms folded across your chest. " +
                        "Look straight ahead at a fixed object and remain still " +
                        "without talking or moving. You should stand naturally, " + 
                        "not rigidly. Remain in this stance until you hear the tone " +
                        "or are told the test is complete.");
        testDefinition.setSubjectInstructionVideoPath("default");
        testDefinitions.add(testDefinition);
        
        // ISAW, default condition
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISAW");
        testDefinition.setConditionName("default");
        testDefinition.setStartDelay(0);
        // ISAW pairs no start delay with an end delay of 3, and records for an open-ended time
        // because the walking part has no fixed length.
        testDefinition.setEndDelay(3);
        testDefinition.setRecordType(RecordDurationType.INDETERMINATE);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ISAW with the default condition");
        testDefinition.setSubjectInstructions(
                        "Start by standing with your arms at your side. Look straight ahead at a fixed object " +
                        "and remain still without talking or moving. You should stand naturally, not rigidly. " +
                        "This portion of the test will last for 30s. " +
                        "When I say \"Walk\", start walking forward at a natural and comfortable pace. " +
                        "When you cross the line at the end of the walkway, turn around, and start walking " +
                        "back. After you cross the line at the beginning of the walkway, stand with your " +
                        "arms by your side and look straight ahead until you hear the tone or are told the " +
                        "test is complete.");
        testDefinition.setSubjectInstructionVideoPath("default");
        // The cue time 30 lines up with the 30s standing phase the ISAW instructions describe; the
        // times list and the file list are built in step, with one entry each.
        List<Integer> audioCueTimes = new ArrayList<Integer>();
        audioCueTimes.add(30);
        List<String> audioCueFilePaths = new ArrayList<String>();
        // The audio file is given by the name "beep", in the same style as the "default" video
        // names.
        audioCueFilePaths.add("beep");
        // ISAW is the only definition in the list that gets audio cues.
        testDefinition.setAudioCues(audioCueTimes, audioCueFilePaths);
        testDefinitions.add(testDefinition);
        
        // ICTSIB, condition=Eyes Open - Firm Surface
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ICTSIB");
        // The four ICTSIB entries differ in condition name and instruction text (eyes open or
        // closed, firm surface or foam pad) while all record for a fixed 30 seconds with zero
        // delays.
        testDefinition.setConditionName("Eyes Open - Firm Surface");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ICTSIB with the Eyes Open - Firm Surface condition");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on a solid floor with your eyes open and " +
                        "your arms folded across your chest. Look straight " +
                        "ahead at a fixed object and remain still without " + 
                        "talking or moving. You should stand naturally, not " +
                        "rigidly. Remain in this stance until you hear the " + 
                        "tone or are told the test is complete.");
        testDefinitions.add(testDefinition);
        
        // ICTSIB, condition=Eyes Open - Foam Pad
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ICTSIB");
        // The foam pad condition keeps the same timing as the firm surface one above; only the
        // surface in the wording changes.
        testDefinition.setConditionName("Eyes Open - Foam Pad");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ICTSIB with the Eyes Open - Foam Pad condition");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on the foam pad with your eyes open and " +
                        "your arms folded across your chest. Look straight " +
                        "ahead at a fixed object and remain still without " + 
                        "talking or moving. You should stand naturally, not " +
                        "rigidly. Remain in this stance until you hear the " + 
                        "tone or are told the test is complete.");
        testDefinition.setSubjectInstructionVideoPath("default");
        testDefinitions.add(testDefinition);
        
        // ICTSIB, condition=Eyes Closed - Firm Surface
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ICTSIB");
        // Same settings as the eyes-open entries; the subject text swaps "open" for "closed".
        testDefinition.setConditionName("Eyes Closed - Firm Surface");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ICTSIB with the Eyes Closed - Firm Surface condition");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on a solid floor with your eyes closed and " +
                        "your arms folded across your chest. Look straight " +
                        "ahead at a fixed object and remain still without " + 
                        "talking or moving . You should stand naturally, not " +
                        "rigidly. Remain in this stance until you hear the " + 
                        "tone or are told the test is complete.");
        testDefinitions.add(testDefinition);
        
        // ICTSIB, condition=Eyes Closed - Foam Pad
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ICTSIB");
        // Last of the four ICTSIB conditions, again 30 seconds with zero delays.
        testDefinition.setConditionName("Eyes Closed - Foam Pad");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("TODO: Fill in administrator instructions for ICTSIB with the Eyes Closed - Foam Pad condition");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on the foam pad with your eyes closed and " +
                        "your arms folded across your chest. Look straight " +
                        "ahead at a fixed object and remain still without " + 
                        "talking or moving . You should stand naturally, not " +
                        "rigidly. Remain in this stance until you hear the " + 
                        "tone or are told the test is complete.");
        testDefinitions.add(testDefinition);
        
        // ISway, condition=Double Support - Firm Surface
        testDefinition = new TestDefinition();
        // Six more ISway entries follow, giving seven ISway definitions in all when counted with
        // the default one above; each is a fixed 30-second recording with zero delays.
        testDefinition.setTestName("ISway");
        // The condition names form a grid of three stances (double support, one leg, tandem) by
        // two surfaces (firm, foam pad).
        testDefinition.setConditionName("Double Support - Firm Surface");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        // Admin instructions are set to an empty string rather than left unset, so this field is
        // filled in explicitly on this entry.
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on a firm surface with your feet touching " +
                        "side-by-side, your hands on your hips, and your eyes " +
                        "closed. Each trial will last for 30 seconds.");
        testDefinitions.add(testDefinition);
        
        // ISway, condition=1 Leg - Firm Surface
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISway");
        testDefinition.setConditionName("1 Leg - Firm Surface");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        // Here the instruction text goes into the admin field and the subject field is set to an
        // empty string.
        testDefinition.setAdminInstructions(
                        "Stand quietly on a firm surface with your " +
                        "non-dominant foot, your hands on your hips, and your eyes " +
                        "closed. Each trial will last for 30 seconds.");
        testDefinition.setSubjectInstructions("");
        testDefinitions.add(testDefinition);
        
        // ISway, condition=Tandem Stance - Firm Surface
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISway");
        // Tandem stance on a firm surface, with the same 30-second fixed window as the other
        // stance conditions.
        testDefinition.setConditionName("Tandem Stance - Firm Surface");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions(
                        "Stand quietly heel-to-toe on a firm surface with your " +
                        "non-dominant foot behind, your hands on your hips, and " +
                        "your eyes closed. Each trial will last for 30 seconds.");
        testDefinitions.add(testDefinition);
        
        // ISway, condition=Double Support - Foam Pad
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISway");
        // First of the three foam pad ISway conditions; all three use the same subject text.
        testDefinition.setConditionName("Double Support - Foam Pad");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on a foam surface with your " +
                        "non-dominant foot, your hands on your hips, and your eyes " +
                        "closed. Each trial will last for 30 seconds.");
        testDefinitions.add(testDefinition);
        
        // ISway, condition=1 Leg - Foam Pad
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISway");
        testDefinition.setConditionName("1 Leg - Foam Pad");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on a foam surface with your " +
                        "non-dominant foot, your hands on your hips, and your eyes " +
                        "closed. Each trial will last for 30 seconds.");
        testDefinitions.add(testDefinition);
        
        // ISway, condition=Tandem Stance - Foam Pad
        testDefinition = new TestDefinition();
        testDefinition.setTestName("ISway");
        // Final entry; after this the list holds sixteen definitions: two IWalk, two ITUG, seven
        // ISway, one ISAW and four ICTSIB.
        testDefinition.setConditionName("Tandem Stance - Foam Pad");
        testDefinition.setStartDelay(0);
        testDefinition.setEndDelay(0);
        testDefinition.setRecordType(RecordDurationType.FIXED);
        testDefinition.setRecordDurationSeconds(30);
        testDefinition.setAdminInstructions("");
        testDefinition.setSubjectInstructions(
                        "Stand quietly on a foam surface with your " +
                        "non-dominant foot, your hands on your hips, and your eyes " +
                        "closed. Each trial will last for 30 seconds.");
        testDefinitions.add(testDefinition);
                
        // Returns the cached list itself, so the next call takes the early return above and hands
        // back this same object.
        return testDefinitions;
    }


    /**
     * Returns the five test names in the order IWalk, ISway, ITUG, ISAW, ICTSIB, which differs
     * from the order the definitions are built in.
     */
    @Override
    public List<String> getTestTypes()
    {
        // As with the other getters, a non-null cache is returned as is, so repeated calls never
        // add duplicate names.
        if(testTypes != null)
        {
            return testTypes;
        }
        
        // Built from the public constants, so the names here match the test names used in the
        // definition list.
        testTypes = new ArrayList<String>();
        testTypes.add(IWALK);
        testTypes.add(ISWAY);
        testTypes.add(ITUG);
        testTypes.add(ISAW);
        testTypes.add(ICTSIB);
                
        // The list returned is the shared cache, so changes by one caller show up for all later
        // callers.
        return testTypes;
    }
}
