/*
 * Supplies the gymnastics test types through a lazily created shared instance. getTestDefinitions
 * builds one pommel-horse test definition on the first call and caches it in a static list,
 * getDefaultNormAssignments caches an empty map, and getTestTypes returns null. Because the caches
 * are static and the same objects are returned on every call, any changes a caller makes to the
 * returned list or map are seen by every later caller.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestTypesGymnastics implements TestTypes
{

    /**
     * Used as the test name of the single definition, with POMMEL_HORSE_CYCLES as its condition
     * name.
     */
    public static final String POMMEL_HORSE = "Pommel Horse";
    public static final String POMMEL_HORSE_CYCLES = "Cycles";

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    static TestTypesGymnastics instance = null;

    /**
     * Static caches shared by every caller, each left null until its getter first runs.
     */
    static Map<String, String> defaultNormAssignments = null;
    static List<TestDefinition> testDefinitions = null;
    static List<String> testTypes = null;

    public static TestTypesGymnastics getInstance()
    {
        if ( instance == null )
        {
            instance = new TestTypesGymnastics();
        }
        return instance;
    }

    @Override
    public Map<String, String> getDefaultNormAssignments()
    {
        if ( defaultNormAssignments != null )
        {
            return defaultNormAssignments;
        }
        // The first call stores an empty map, and later calls return that same map object.
        defaultNormAssignments = new HashMap<String, String>();
        return defaultNormAssignments;
    }

    @Override
    public List<TestDefinition> getTestDefinitions()
    {
        if ( testDefinitions != null )
        {
            return testDefinitions;
        }
        // Assigned to the static field before the definition is added; later calls return this
        // same list without rebuilding it.
        testDefinitions = new ArrayList<TestDefinition>();

        TestDefinition testDefinition = new TestDefinition();
        testDefinition.setTestName( POMMEL_HORSE );
        testDefinition.setConditionName( POMMEL_HORSE_CYCLES );
        // The 3-second start delay matches the 3-second countdown that both instruction texts
        // describe.
        testDefinition.setStartDelay( 3 );
        testDefinition.setEndDelay( 0 );
        testDefinition.setRecordType( RecordDurationType.INDETERMINATE );

        testDefinition.setAdminInstructions(
                "<ol>" + "<li>Press \"Record\" to start  the trial</li>" + "<li>There will be a 3 second countdown followed by a long tone to indicate when recording begins</li>" + "<li>The athlete should stand quietly during this countdown period</li>" + "<li>The athlete should perform up to 50 cycles on the Pommel Horse</li>" + "<li>Only cycles performed while facing the same direction will be counted</li>></ol>" );

        testDefinition.setSubjectInstructions(
                "<ol>" + "<li>Remain still during the 3s countdown</li>" + "<li>When you hear the long tone at the end of the countdown, start your performance</li>" + "<li>Focus on performing consitent cycles while facing in the same direction</li>" + "<li>Perform up to 50 cycles</li>" + "</ol>" );

        // Display colour stored as a hex string for the single pommel-horse definition.
        testDefinition.setDisplayColor( "#193e6d" );
        testDefinitions.add( testDefinition );

        return testDefinitions;
    }

    @Override
    public List<String> getTestTypes()
    {
        // Callers get null rather than a list.
        return null;
    }
}
