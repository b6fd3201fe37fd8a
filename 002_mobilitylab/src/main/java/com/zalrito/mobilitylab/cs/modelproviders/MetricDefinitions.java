/*
 * Builds a lazily filled, process-wide registry of MetricDefinition objects and answers lookups
 * against it. registerMetrics first allocates the shared flat list, then calls each register
 * helper in a fixed order; each helper builds one group's definitions, appends them to the flat
 * list and returns them. The returned lists are then combined into per-test lists stored in
 * testMetrics, and integer versions per test type go into analysisVersions. The public getters
 * call registerMetrics when the field they read is still null, so callers need no setup step, and
 * most of them are synchronized on the class; getTestMap reads its field directly and never
 * triggers registration.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import static com.zalrito.mobilitylab.cs.models.MetricDefinition.CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.CYCLE_MIDSWING_TIMING_NAME;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.CYCLE_TOEOFF_TIMING_NAME;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.EVENT;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.MEASURE;

import com.zalrito.common.util.client.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricGroup;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.TimingPath;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds only static fields and static methods, so all callers in the process share one registry;
 * nothing here reads instance state.
 */
public class MetricDefinitions {

    /**
     * Flat list of every registered definition in registration order, holding 167 entries after
     * registerMetrics: the COMMON Duration comes first and the TBI_COMMON event last. It is null
     * before first use and after clearMetricDefinitions, and getMetricDefinitions hands out this
     * very object, so a caller holding it also sees later addDefinition calls.
     */
    public static ArrayList<MetricDefinition> metricDefinitions = null;
    /**
     * Maps a test type name to an integer version; registerMetrics fills it with nine entries.
     * Test names present in testMetrics but missing here, such as "CTSIB" or "Pommel Horse", read
     * as 0 through getAnalysisVersion.
     */
    public static LinkedHashMap<String, Integer> analysisVersions = null;
    /**
     * Maps each test type name to the definitions that apply to it, keeping insertion order
     * because it is a LinkedHashMap. Values are not independent: the five sway-style keys share
     * one list object, and each TBI direction has four keys sharing one list, so a change made
     * through one key shows under the others.
     */
    public static LinkedHashMap<String, ArrayList<MetricDefinition>> testMetrics = null;

    /**
     * Returns the shared flat list itself rather than a copy, building it on first use. Because
     * registerMetrics also replaces analysisVersions and testMetrics, a call here after
     * clearMetricDefinitions rebuilds all three fields with new objects.
     */
    public static synchronized ArrayList<MetricDefinition> getMetricDefinitions() {
        // Null is the only signal that the registry has not been built; an empty but non-null list
        // counts as built and is returned unchanged.
        if (metricDefinitions == null) {
            // registerMetrics repeats the null check under the same class lock, so calling it here
            // and again later does no extra work.
            registerMetrics();
        }
        return metricDefinitions;
    }

    /**
     * Drops only the flat list, together with anything added through addDefinition; testMetrics
     * and analysisVersions keep their current objects. The next getMetricDefinitions,
     * addDefinition, getMetricDefinition or registerMetrics call rebuilds everything. Until then,
     * getMetricDefinitionsByTestName and getAnalysisVersion keep answering from the old maps,
     * because each tests its own field for null.
     */
    public static synchronized void clearMetricDefinitions() {
        MetricDefinitions.metricDefinitions = null;
    }

    /**
     * Appends to the flat list only, building the registry first if needed. The per-test lists in
     * testMetrics are left alone, so the new definition can be found by getMetricDefinition but is
     * not returned by getMetricDefinitionsByTestName. ArrayList.add accepts duplicates, so adding
     * an equal definition twice stores it twice.
     */
    public static synchronized void addDefinition(MetricDefinition definition) {
        // getMetricDefinitions is entered again while this method already holds the class lock;
        // Java monitors are reentrant, so the nested call does not block.
        getMetricDefinitions().add(definition);
    }

    /**
     * Triggers registration when testMetrics is still null. An unknown test type falls back to
     * the "Common" list, for example "Pommel Horse:Extra" returns the single common Duration
     * definition.
     */
    public static synchronized ArrayList<MetricDefinition> getMetricDefinitionsByTestName(String testType) throws Exception {
        // This checks testMetrics rather than the flat list, so after clearMetricDefinitions this
        // lookup does not rebuild and keeps serving the lists built earlier.
        if (testMetrics == null) {
            registerMetrics();
        }
        // The key must match exactly and is case-sensitive: "walk" or "Walk " misses and falls
        // through to the Common list. The list returned is the one stored in the map, shared with
        // other keys and with every other caller.
        ArrayList<MetricDefinition> metrics = testMetrics.get(testType);
        // A null testType also reaches this branch, because LinkedHashMap.get(null) returns null
        // when no null key has been stored.
        if (metrics == null) {
            // The fallback returns the shared commonMetricDefs object itself. Under the TBI
            // naming, a bare task name such as "Balance with Head Turns" without ":Side-Side" or
            // ":Up-Down" lands here.
            return testMetrics.get("Common");
        }
        return metrics;
    }

    /**
     * Returns metric definitions that match the specified test type and, if metricClass is a non-empty string, the matching metric class.
     */
    public static ArrayList<MetricDefinition> getMetricDefinitionsByTestNameAndClass(String testType, String metricClass)
            throws Exception {
        // defs is filled only on the filtering path; the unfiltered path returns the registry's
        // own list and leaves defs unused.
        ArrayList<MetricDefinition> defs = new ArrayList<MetricDefinition>();
        // Unknown test types resolve to the Common list inside this call, so an unrecognized name
        // still yields a list. For example, "Tumbling" gives the single COMMON Duration definition
        // before any class filter is applied.
        ArrayList<MetricDefinition> testDefs = getMetricDefinitionsByTestName(testType);
        // Null and the empty string both mean no class filter. In that case the caller receives
        // the same list object that testMetrics holds, so adding to or removing from it changes
        // what later lookups return for that test and for every key sharing the list.
        if (metricClass == null || metricClass.isEmpty()) {
            // Every list assembled by registerMetrics holds at least one definition; Common, Free
            // Form and Custom Test hold exactly one. This exception therefore needs a stored list
            // that has since been emptied through a shared reference.
            if (testDefs.isEmpty()) {
                throw new Exception("No metrics for \"" + testType + "\" test.");
            }
            return testDefs;
        }
        // Filtering keeps source order and calls metricClass.equals, so an entry whose
        // getMetricClass() is null simply fails to match. For example, "TUG" supplies 14 entries
        // (1 common, 5 turning, 4 sit-to-stand, 4 stand-to-sit), and only those whose class string
        // equals the argument are copied into the new list.
        for (MetricDefinition def : testDefs) {
            if (metricClass.equals(def.getMetricClass())) {
                defs.add(def);
            }
        }
        // The message names only the test, so an unmatched class and an empty test list produce
        // the same text.
        if (defs.isEmpty()) {
            throw new Exception("No metrics for \"" + testType + "\" test.");
        }
        return defs;
    }

    /**
     * Searches the flat list linearly in registration order and returns the first definition whose
     * class, group and name all match, or null when none does. A name alone is not unique:
     * "Duration" is registered in the COMMON, POSTURAL_SWAY_ANGLES, TURNING, SIT_TO_STAND and
     * STAND_TO_SIT groups, so the group and class arguments are what single one out. Entries added
     * through addDefinition are searched too.
     */
    public static MetricDefinition getMetricDefinition(String testClass, String metricGroup, String metricName) {
        for (MetricDefinition def : MetricDefinitions.getMetricDefinitions()) {
            // getMetricClass() is called on every entry scanned, but getMetricGroup() only on
            // entries whose class matched and getMetricName() only when both earlier checks
            // passed, because && stops at the first false result.
            if (def.getMetricClass().equals(testClass) && def.getMetricGroup().equals(metricGroup)
                    && def.getMetricName().equals(metricName)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Returns the live map without triggering registration, so the result is null until some other
     * call has run registerMetrics. Edits made through the returned map change what
     * getMetricDefinitionsByTestName answers.
     */
    public static LinkedHashMap<String, ArrayList<MetricDefinition>> getTestMap() {
        return testMetrics;
    }

    /**
     * Builds the registry when analysisVersions is null, then looks the test type up. Worked
     * values: "Walk", "MLK Walk" and "SAW" give 4, "TUG" gives 3, and "Sway" gives 1. "BESS" gives
     * 0, because of the five sway-style keys only "Sway" has a version entry. A null testType also
     * gives 0.
     */
    public static synchronized Integer getAnalysisVersion(String testType) {
        if (analysisVersions == null) {
            registerMetrics();
        }
        // Returns 0 rather than null both for a missing key and for a key stored with a null
        // value, so this method does not return null for either case.
        if (analysisVersions.get(testType) == null) {
            return 0;
        }
        // This second get returns the same non-null value tested above; no default other than 0 is
        // ever applied.
        return analysisVersions.get(testType);
    }

    /**
     * Builds all registry state in one pass under the class lock. Step order matters: the flat
     * list must exist before any helper runs, the helper call order fixes the order of the flat
     * list, and the two maps are replaced only after every helper has returned.
     */
    public static synchronized void registerMetrics() {
        // Guarding on metricDefinitions alone means the two maps are rebuilt only together with
        // the flat list; once a run has completed, a repeat call returns here without touching
        // anything.
        if (metricDefinitions != null) {
            return;
        }
        // Assigned before the helpers because each of them calls metricDefinitions.addAll; if the
        // field were still null, the first helper would throw NullPointerException.
        metricDefinitions = new ArrayList<MetricDefinition>();

        // Each helper returns a fresh list holding its own group's definitions. These are kept in
        // locals so the test lists below can be composed from them, which means the same
        // definition objects sit both in the flat list and in every test list that includes their
        // group.
        ArrayList<MetricDefinition> commonMetricDefs = registerCommonMetrics();
        ArrayList<MetricDefinition> gaitMetricDefs = registerGaitMetrics();
        // This list spans the GAIT_UPPER, GAIT_LUMBAR and GAIT_TRUNK groups and goes into Walk and
        // SAW as well as MLK Walk.
        ArrayList<MetricDefinition> gaitMLRomMetricDefs = registerMobilityLabGaitRomMetrics();
        ArrayList<MetricDefinition> swayMetricDefs = registerSwayMetrics();
        ArrayList<MetricDefinition> turnMetricDefs = registerTurnMetrics();
        ArrayList<MetricDefinition> turningGaitMetricDefs = registerTurningGaitMetrics();
        ArrayList<MetricDefinition> sitToStandMetricDefs = registerSitToStandMetrics();
        ArrayList<MetricDefinition> standToSitMetricDefs = registerStandToSitMetrics();
        ArrayList<MetricDefinition> apaMetricDefs = registerAPAMetrics();
        ArrayList<MetricDefinition> gymnasticsMetricDefs = registerGymnasticsMetrics();
        // The eight per-joint helpers from here down feed only MLK Walk; no other test list
        // includes their definitions.
        ArrayList<MetricDefinition> gaitRomNeckDefs = registerGaitRomNeck();
        ArrayList<MetricDefinition> gaitRomLumbarDefs = registerGaitRomBack();
        ArrayList<MetricDefinition> gaitRomShoulderDefs = registerGaitRomShoulder();
        ArrayList<MetricDefinition> gaitRomElbowDefs = registerGaitRomElbow();
        ArrayList<MetricDefinition> gaitRomWristDefs = registerGaitRomWrist();
        ArrayList<MetricDefinition> gaitRomHipDefs = registerGaitRomHip();
        ArrayList<MetricDefinition> gaitRomKneeDefs = registerGaitRomKnee();
        ArrayList<MetricDefinition> gaitRomAnkleDefs = registerGaitRomAnkle();

        // The TBI helpers run last, in side-side, up-down, common order, which puts the TBI_COMMON
        // event at the end of the flat list even though it comes ahead of the direction-specific
        // measures within each TBI test list below.
        ArrayList<MetricDefinition> tbiSideSideDefs = registerSideSideTBI();
        ArrayList<MetricDefinition> tbiUpDownDefs = registerUpDownTBI();
        ArrayList<MetricDefinition> tbiCommonDefs = registerCommonTBI();

        // Nine test types get explicit versions; every other key of testMetrics reads as 0 through
        // getAnalysisVersion. Nothing in this class compares these numbers; they are only stored
        // and returned.
        analysisVersions = new LinkedHashMap<String, Integer>();
        analysisVersions.put("Walk", 4);
        analysisVersions.put("MLK Walk", 4);
        analysisVersions.put("Sway", 1);
        analysisVersions.put("TUG", 3);
        analysisVersions.put("SAW", 4);
        analysisVersions.put("Sit to Stand", 2);
        analysisVersions.put("360 Degree Turn", 1);
        analysisVersions.put("Free Form", 2);
        analysisVersions.put("Custom Test", 1);

        // Now, create maps of tests to the metric definitions for each test.
        testMetrics = new LinkedHashMap<String, ArrayList<MetricDefinition>>();

        // Stored without copying, so both the "Common" entry and the fallback in
        // getMetricDefinitionsByTestName return commonMetricDefs itself. That same list's single
        // element is also copied into most of the test lists below.
        testMetrics.put("Common", commonMetricDefs);

        // One copy of the sway group backs five keys. A caller that mutates the list returned for
        // "BESS" therefore also changes what "Sway", "CTSIB", "mBESS" and "Romberg Quotient"
        // return. No COMMON Duration is added, so the only Duration here is the
        // POSTURAL_SWAY_ANGLES one.
        ArrayList<MetricDefinition> swayMetrics = new ArrayList<MetricDefinition>();
        swayMetrics.addAll(swayMetricDefs);
        testMetrics.put("Sway", swayMetrics);
        testMetrics.put("CTSIB", swayMetrics);
        testMetrics.put("BESS", swayMetrics);
        testMetrics.put("mBESS", swayMetrics);
        testMetrics.put("Romberg Quotient", swayMetrics);

        // Walk combines the common, lower-limb gait, GAIT_UPPER/LUMBAR/TRUNK, turning,
        // turning-gait and APA definitions: 1 + 21 + 8 + 5 + 1 + 5 = 41 entries. addAll copies
        // references, so the definition objects are shared with the group lists, but later changes
        // to a group list's membership do not reach this list.
        ArrayList<MetricDefinition> walkMetrics = new ArrayList<MetricDefinition>();
        walkMetrics.addAll(commonMetricDefs);
        walkMetrics.addAll(gaitMetricDefs);
        walkMetrics.addAll(gaitMLRomMetricDefs);
        walkMetrics.addAll(turnMetricDefs);
        walkMetrics.addAll(turningGaitMetricDefs);
        walkMetrics.addAll(apaMetricDefs);
        testMetrics.put("Walk", walkMetrics);

        // MLK Walk holds every group Walk has, with the GAIT_UPPER/LUMBAR/TRUNK block moved after
        // APA, plus the eight per-joint groups: 41 + 9 + 9 + 9 + 6 + 6 + 9 + 9 + 9 = 107 entries.
        // List order is the addAll order, so moving a call reorders what
        // getMetricDefinitionsByTestName returns for this key.
        ArrayList<MetricDefinition> mlkWalkMetrics = new ArrayList<MetricDefinition>();
        mlkWalkMetrics.addAll(commonMetricDefs);
        mlkWalkMetrics.addAll(gaitMetricDefs);
        mlkWalkMetrics.addAll(turnMetricDefs);
        mlkWalkMetrics.addAll(turningGaitMetricDefs);
        mlkWalkMetrics.addAll(apaMetricDefs);
        mlkWalkMetrics.addAll(gaitMLRomMetricDefs);
        mlkWalkMetrics.addAll(gaitRomNeckDefs);
        mlkWalkMetrics.addAll(gaitRomLumbarDefs);
        mlkWalkMetrics.addAll(gaitRomShoulderDefs);
        mlkWalkMetrics.addAll(gaitRomElbowDefs);
        mlkWalkMetrics.addAll(gaitRomWristDefs);
        mlkWalkMetrics.addAll(gaitRomHipDefs);
        mlkWalkMetrics.addAll(gaitRomKneeDefs);
        mlkWalkMetrics.addAll(gaitRomAnkleDefs);
        testMetrics.put("MLK Walk", mlkWalkMetrics);

        // Free Form and Custom Test each get their own one-element copy of the common list, so
        // they are separate objects from each other and from the "Common" entry, and editing one
        // leaves the others unchanged.
        ArrayList<MetricDefinition> freeFormMetrics = new ArrayList<MetricDefinition>();
        freeFormMetrics.addAll(commonMetricDefs);
        testMetrics.put("Free Form", freeFormMetrics);

        // SAW is the only test that combines the lower-limb gait group with the sway group, and it
        // leaves out the COMMON Duration: 21 + 8 + 5 + 1 + 5 + 33 = 73 entries. Its "Duration"
        // definitions are therefore the POSTURAL_SWAY_ANGLES and TURNING ones.
        ArrayList<MetricDefinition> sawMetrics = new ArrayList<MetricDefinition>();
        sawMetrics.addAll(gaitMetricDefs);
        sawMetrics.addAll(gaitMLRomMetricDefs);
        sawMetrics.addAll(turnMetricDefs);
        sawMetrics.addAll(turningGaitMetricDefs);
        sawMetrics.addAll(apaMetricDefs);
        sawMetrics.addAll(swayMetricDefs);
        testMetrics.put("SAW", sawMetrics);

        // TUG combines common, turning, sit-to-stand and stand-to-sit definitions, 1 + 5 + 4 + 4 =
        // 14 entries, with no gait group.
        ArrayList<MetricDefinition> tugMetrics = new ArrayList<MetricDefinition>();
        tugMetrics.addAll(commonMetricDefs);
        tugMetrics.addAll(turnMetricDefs);
        tugMetrics.addAll(sitToStandMetricDefs);
        tugMetrics.addAll(standToSitMetricDefs);
        testMetrics.put("TUG", tugMetrics);

        // Same as TUG without the turning group: 1 + 4 + 4 = 9 entries.
        ArrayList<MetricDefinition> sitToStandMetrics = new ArrayList<MetricDefinition>();
        sitToStandMetrics.addAll(commonMetricDefs);
        sitToStandMetrics.addAll(sitToStandMetricDefs);
        sitToStandMetrics.addAll(standToSitMetricDefs);
        testMetrics.put("Sit to Stand", sitToStandMetrics);

        // Holds only the five TURNING definitions; like SAW and the sway keys, it has no COMMON
        // Duration.
        ArrayList<MetricDefinition> turn360Metrics = new ArrayList<MetricDefinition>();
        turn360Metrics.addAll(turnMetricDefs);
        testMetrics.put("360 Degree Turn", turn360Metrics);

        // The gymnastics group is registered only under "Pommel Horse"; with the COMMON Duration
        // first, that list holds 7 entries.
        ArrayList<MetricDefinition> gymnasticsMetrics = new ArrayList<MetricDefinition>();
        gymnasticsMetrics.addAll(commonMetricDefs);
        gymnasticsMetrics.addAll(gymnasticsMetricDefs);
        testMetrics.put("Pommel Horse", gymnasticsMetrics);

        ArrayList<MetricDefinition> customTestMetrics = new ArrayList<MetricDefinition>();
        customTestMetrics.addAll(commonMetricDefs);
        testMetrics.put("Custom Test", customTestMetrics);

        // Each TBI direction list is the COMMON Duration, then the head-rotation-minima event,
        // then six direction-specific measures, 8 entries in all, shared by four keys. Keys use a
        // "task:direction" form, so a lookup must include the suffix exactly as written here.
        ArrayList<MetricDefinition> tbiSideSideMetrics = new ArrayList<MetricDefinition>();
        tbiSideSideMetrics.addAll(commonMetricDefs);
        tbiSideSideMetrics.addAll(tbiCommonDefs);
        tbiSideSideMetrics.addAll(tbiSideSideDefs);
        testMetrics.put("Balance with Head Turns:Side-Side", tbiSideSideMetrics);
        testMetrics.put("Head and Eyes Separate:Side-Side", tbiSideSideMetrics);
        testMetrics.put("Head and Eyes Together:Side-Side", tbiSideSideMetrics);
        testMetrics.put("Walking with Head Turns:Side-Side", tbiSideSideMetrics);

        // Up-down mirrors the side-side list, with the six sagittal measures in place of the
        // transverse ones; its four keys likewise share one list object.
        ArrayList<MetricDefinition> tbiUpDownMetrics = new ArrayList<MetricDefinition>();
        tbiUpDownMetrics.addAll(commonMetricDefs);
        tbiUpDownMetrics.addAll(tbiCommonDefs);
        tbiUpDownMetrics.addAll(tbiUpDownDefs);
        testMetrics.put("Balance with Head Turns:Up-Down", tbiUpDownMetrics);
        testMetrics.put("Head and Eyes Separate:Up-Down", tbiUpDownMetrics);
        testMetrics.put("Head and Eyes Together:Up-Down", tbiUpDownMetrics);
        testMetrics.put("Walking with Head Turns:Up-Down", tbiUpDownMetrics);
    }

    /**
     * Creates the single COMMON-group Duration definition, appends it to the flat list and returns
     * it in a new list. Like every register helper here, it needs metricDefinitions already
     * allocated, and calling it again appends another copy, because addAll does not check for
     * duplicates.
     */
    static ArrayList<MetricDefinition> registerCommonMetrics() {

        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.COMMON;

        // Argument order used by every definition in this class: metric type, MEASURE or EVENT,
        // cardinality, group, an integer, internal name, label, unit, range, description, a
        // boolean, timing path, a '#'-prefixed string and an axis letter. Here the label and
        // description are looked up from Messages by key, so their text depends on the loaded
        // message bundle, while the internal name is a plain literal.
        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Duration", Messages.getString("MetricDefinition.169"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.171"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);

        // Appending here is what makes the definition findable through getMetricDefinition; the
        // returned list is used only to assemble test lists.
        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds the GAIT_LOWER_BI group: 17 MEASURE definitions followed by 4 EVENT definitions, 21
     * in all. Apart from N and Lateral Step Variability, which are ONE-cardinality with no timing
     * path, every entry is MANY-cardinality.
     */
    static ArrayList<MetricDefinition> registerGaitMetrics() {

        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_LOWER_BI;

        // N is the group's only UNILATERAL entry. N and Single Limb Support are the two measures
        // in this group built with the boolean argument false.
        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "N", Messages.getString("MetricDefinition.173"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.175"), false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        // Timing paths used by the measures: MIDSWING for Elevation at Midswing, Lateral Swing
        // Max, Stride Length and Toe Out Angle; TOEOFF for Pitch at Toe Off; INITIAL_CONTACT for
        // the other MANY-cardinality measures.
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Cadence", Messages.getString("MetricDefinition.177"), "steps/min", MetricRange.POSITIVE, Messages.getString("MetricDefinition.179"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Gait Cycle Duration", Messages.getString("MetricDefinition.181"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.183"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Gait Speed", Messages.getString("MetricDefinition.185"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.187"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Double Support", Messages.getString("MetricDefinition.189"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.191"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Terminal Double Support", Messages.getString("MetricDefinition.193"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.195"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Elevation at Midswing", Messages.getString("MetricDefinition.197"), "cm", MetricRange.POSITIVE, Messages.getString("MetricDefinition.199"), true, TimingPath.MIDSWING, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        // Three measures in this group take MetricRange.POSITIVE_NEGATIVE: this one, Pitch at
        // Initial Contact and Toe Out Angle. Pitch at Toe Off stays POSITIVE.
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Lateral Step Variability", Messages.getString("MetricDefinition.201"), "cm", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.203"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Lateral Swing Max", Messages.getString("MetricDefinition.205"), "cm", MetricRange.POSITIVE, Messages.getString("MetricDefinition.207"), true, TimingPath.MIDSWING, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Pitch at Initial Contact", Messages.getString("MetricDefinition.209"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.211"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Pitch at Toe Off", Messages.getString("MetricDefinition.213"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.215"), true, TimingPath.TOEOFF, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Single Limb Support", Messages.getString("MetricDefinition.217"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.219"), false, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Stance", Messages.getString("MetricDefinition.221"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.223"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Step Duration", Messages.getString("MetricDefinition.225"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.227"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Stride Length", Messages.getString("MetricDefinition.229"), "m", MetricRange.POSITIVE, Messages.getString("MetricDefinition.231"), true, TimingPath.MIDSWING, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Swing", Messages.getString("MetricDefinition.233"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.235"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Toe Out Angle", Messages.getString("MetricDefinition.237"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.239"), true, TimingPath.MIDSWING, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        // The four EVENT entries pass 3 in the integer position where the measures above pass 2.
        // Initial Contact takes its label from Messages, while the other three pass the imported
        // name constants as both name and label, so their label text does not come from the
        // message bundle.
        md = new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                "Initial Contact", Messages.getString("MetricDefinition.3"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.241"), true, TimingPath.CYCLE_DURATION, "#bcbec0", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        // The toe-off and midswing events have no timing path and the boolean false. Both
        // initial-contact events point at TimingPath.CYCLE_DURATION and pass the same '#' string.
        md = new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                CYCLE_TOEOFF_TIMING_NAME, CYCLE_TOEOFF_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.244"), false, null, "#993493", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                CYCLE_MIDSWING_TIMING_NAME, CYCLE_MIDSWING_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.247"), false, null, "#b2235a", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME, CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.250"), false, TimingPath.CYCLE_DURATION, "#bcbec0", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds eight definitions across three groups by reassigning group between blocks: two
     * BILATERAL measures in GAIT_UPPER, then three UNILATERAL planes each in GAIT_LUMBAR and
     * GAIT_TRUNK. Every entry is MANY-cardinality with an initial-contact timing path.
     */
    static ArrayList<MetricDefinition> registerMobilityLabGaitRomMetrics() {

        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_UPPER;

        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Maximum Velocity", Messages.getString("MetricDefinition.253"), "degrees/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.255"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Range of Motion", Messages.getString("MetricDefinition.257"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.259"), true, TimingPath.INITIAL_CONTACT, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        // From here on, the entries are UNILATERAL and use INITIAL_CONTACT_R instead of
        // INITIAL_CONTACT. The lumbar and trunk blocks reuse the same three names, so
        // getMetricDefinition tells them apart only by group.
        group = MetricDefinition.MetricGroup.GAIT_LUMBAR;

        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Coronal Range of Motion", Messages.getString("MetricDefinition.261"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.263"), true, TimingPath.INITIAL_CONTACT_R, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Sagittal Range of Motion", Messages.getString("MetricDefinition.265"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.267"), true, TimingPath.INITIAL_CONTACT_R, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Transverse Range of Motion", Messages.getString("MetricDefinition.269"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.271"), true, TimingPath.INITIAL_CONTACT_R, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        // Same shape as the lumbar block; only the group and the message keys differ.
        group = MetricDefinition.MetricGroup.GAIT_TRUNK;

        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Coronal Range of Motion", Messages.getString("MetricDefinition.273"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.275"), true, TimingPath.INITIAL_CONTACT_R, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Sagittal Range of Motion", Messages.getString("MetricDefinition.277"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.279"), true, TimingPath.INITIAL_CONTACT_R, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Transverse Range of Motion", Messages.getString("MetricDefinition.281"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.283"), true, TimingPath.INITIAL_CONTACT_R, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds 33 UNILATERAL, ONE-cardinality measures with no timing path: 8 in
     * POSTURAL_SWAY_ANGLES and 25 in POSTURAL_SWAY_ACC. The returned list backs the five
     * sway-style test keys through one copy and is also copied into SAW.
     */
    static ArrayList<MetricDefinition> registerSwayMetrics() {

        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.POSTURAL_SWAY_ANGLES;

        // The angle group starts with its own Duration, separate from the COMMON one. The
        // sway-style test lists omit the common group, so this is the Duration those tests carry.
        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Duration", Messages.getString("MetricDefinition.285"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.287"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        // The integer argument varies within the sway groups, where 2, 3 and 4 all appear; the
        // joint helpers below pass 2 throughout.
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "95% Ellipse Sway Area", Messages.getString("MetricDefinition.289"), "degrees^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.291"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "RMS Sway", Messages.getString("MetricDefinition.293"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.295"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "RMS Sway (Coronal)", Messages.getString("MetricDefinition.297"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.299"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "RMS Sway (Sagittal)", Messages.getString("MetricDefinition.301"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.303"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        // The three ellipse-geometry entries pass "" as description and false as the boolean. The
        // second radius and the rotation take their unit from Messages instead of a literal.
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "95% Ellipse Axis 1 Radius", Messages.getString("MetricDefinition.305"), "degrees", MetricRange.POSITIVE, "", false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "95% Ellipse Axis 2 Radius", Messages.getString("MetricDefinition.308"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE, "", false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "95% Ellipse Rotation", Messages.getString("MetricDefinition.11"), Messages.getString("MetricDefinition.314"), MetricRange.POSITIVE_NEGATIVE, "", false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        group = MetricDefinition.MetricGroup.POSTURAL_SWAY_ACC;

        // The acceleration block repeats the angle group's names from the area through the
        // rotation, so name plus group is needed to tell apart, for example, the two "RMS Sway"
        // entries.
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "95% Ellipse Sway Area", Messages.getString("MetricDefinition.317"), "m^2/s^4", MetricRange.POSITIVE, Messages.getString("MetricDefinition.319"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "RMS Sway", Messages.getString("MetricDefinition.321"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.323"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "RMS Sway (Coronal)", Messages.getString("MetricDefinition.325"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.327"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "RMS Sway (Sagittal)", Messages.getString("MetricDefinition.329"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.331"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "95% Ellipse Axis 1 Radius", Messages.getString("MetricDefinition.333"), "m/s^2", MetricRange.POSITIVE, "", false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "95% Ellipse Axis 2 Radius", Messages.getString("MetricDefinition.337"), "m/s^2", MetricRange.POSITIVE, "", false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "95% Ellipse Rotation", Messages.getString("MetricDefinition.341"), "m/s^2", MetricRange.POSITIVE_NEGATIVE, "", false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        // From Centroidal Frequency on, each metric appears as a total, then a coronal variant,
        // then a sagittal variant, for six families: centroidal frequency, frequency dispersion,
        // jerk, mean velocity, path length and range, 18 entries in all.
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Centroidal Frequency", Messages.getString("MetricDefinition.345"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.347"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Centroidal Frequency (Coronal)", Messages.getString("MetricDefinition.349"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.351"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Centroidal Frequency (Sagittal)", Messages.getString("MetricDefinition.353"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.355"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Frequency Dispersion", Messages.getString("MetricDefinition.357"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.359"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Frequency Dispersion (Coronal)", Messages.getString("MetricDefinition.361"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.363"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Frequency Dispersion (Sagittal)", Messages.getString("MetricDefinition.365"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.367"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Jerk", Messages.getString("MetricDefinition.12"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.371"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Jerk (Coronal)", Messages.getString("MetricDefinition.373"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.375"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Jerk (Sagittal)", Messages.getString("MetricDefinition.377"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.379"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "Mean Velocity", Messages.getString("MetricDefinition.381"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.383"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "Mean Velocity (Coronal)", Messages.getString("MetricDefinition.385"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.387"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4,
                "Mean Velocity (Sagittal)", Messages.getString("MetricDefinition.389"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.391"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Path Length", Messages.getString("MetricDefinition.393"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.395"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Path Length (Coronal)", Messages.getString("MetricDefinition.397"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.399"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Path Length (Sagittal)", Messages.getString("MetricDefinition.401"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.403"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Range", Messages.getString("MetricDefinition.405"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.407"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Range (Coronal)", Messages.getString("MetricDefinition.409"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.411"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3,
                "Range (Sagittal)", Messages.getString("MetricDefinition.413"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.415"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds five TURNING definitions: a ONE-cardinality count N with no timing path, three
     * MANY-cardinality measures tied to TimingPath.TURN_START, and a Start event tied to
     * TimingPath.TURN_DURATION. Walk, MLK Walk, SAW, TUG and 360 Degree Turn all include this
     * list.
     */
    static ArrayList<MetricDefinition> registerTurnMetrics() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.TURNING;

        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "N", Messages.getString("MetricDefinition.417"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.419"), false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Angle", Messages.getString("MetricDefinition.421"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.423"), true, TimingPath.TURN_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Duration", Messages.getString("MetricDefinition.425"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.427"), true, TimingPath.TURN_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Peak Velocity", Messages.getString("MetricDefinition.429"), "degrees/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.431"), true, TimingPath.TURN_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        // The Start event passes "" as description and a '#' string. The sit-to-stand and
        // stand-to-sit helpers follow the same layout with their own timing paths and strings.
        md = new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                "Start", Messages.getString("MetricDefinition.433"), "s", MetricRange.POSITIVE, "", true, TimingPath.TURN_DURATION, "#5e6fb4", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * A single TURNING_GAIT measure, Steps, tied to TURN_START like the turning measures and
     * included in the same three walking-type tests: Walk, MLK Walk and SAW.
     */
    static ArrayList<MetricDefinition> registerTurningGaitMetrics() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.TURNING_GAIT;

        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Steps", Messages.getString("MetricDefinition.438"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.440"), true, TimingPath.TURN_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds four SIT_TO_STAND definitions in the same pattern as turning: count N with no timing
     * path, Duration and Lean Angle tied to SIT_TO_STAND_START, and a Start event tied to
     * SIT_TO_STAND_DURATION. Used by TUG and Sit to Stand.
     */
    static ArrayList<MetricDefinition> registerSitToStandMetrics() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.SIT_TO_STAND;

        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "N", Messages.getString("MetricDefinition.442"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.444"), false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Duration", Messages.getString("MetricDefinition.446"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.448"), true, TimingPath.SIT_TO_STAND_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Lean Angle", Messages.getString("MetricDefinition.450"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.452"), true, TimingPath.SIT_TO_STAND_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                "Start", Messages.getString("MetricDefinition.454"), "s", MetricRange.POSITIVE, "", true, TimingPath.SIT_TO_STAND_DURATION, "#479a44", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Mirrors the sit-to-stand helper for STAND_TO_SIT with the STAND_TO_SIT timing paths. The
     * names match the sit-to-stand ones exactly, so only the group separates, for example, the two
     * Lean Angle entries.
     */
    static ArrayList<MetricDefinition> registerStandToSitMetrics() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.STAND_TO_SIT;

        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "N", Messages.getString("MetricDefinition.458"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.460"), false, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Duration", Messages.getString("MetricDefinition.462"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.464"), true, TimingPath.STAND_TO_SIT_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Lean Angle", Messages.getString("MetricDefinition.466"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.468"), true, TimingPath.STAND_TO_SIT_START, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 3,
                "Start", Messages.getString("MetricDefinition.470"), "s", MetricRange.POSITIVE, "", true, TimingPath.STAND_TO_SIT_DURATION, "#00a38b", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds five APA measures, all ONE-cardinality with no timing path and the boolean true.
     * Walk, MLK Walk and SAW include them.
     */
    static ArrayList<MetricDefinition> registerAPAMetrics() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.APA;

        // TODO L10N the units and ranges?
        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "APA Duration", Messages.getString("MetricDefinition.474"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.476"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "First Step Duration", Messages.getString("MetricDefinition.478"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.480"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "First Step Range of Motion", Messages.getString("MetricDefinition.482"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.484"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Maximum AP Acceleration", Messages.getString("MetricDefinition.486"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.488"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Maximum ML Acceleration", Messages.getString("MetricDefinition.490"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.492"), true, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds six GYMNASTICS measures, used only by Pommel Horse. The first two are
     * MANY-cardinality and the rest ONE. Number of Cycles, Movement Similarity Score and Time
     * Regularity Index pass "" as unit. Cycle Time Trend Y Intercept is the only one with the
     * boolean false, and it and the slope take POSITIVE_NEGATIVE.
     */
    static ArrayList<MetricDefinition> registerGymnasticsMetrics() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GYMNASTICS;

        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Cycle Duration", Messages.getString("MetricDefinition.494"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.496"), true, null, null, null); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Number of Cycles", Messages.getString("MetricDefinition.498"), "", MetricRange.POSITIVE, Messages.getString("MetricDefinition.500"), true, null, null, null); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Cycle Time Trend Slope", Messages.getString("MetricDefinition.502"), "s/cycle", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.504"), true, null, null, null); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Cycle Time Trend Y Intercept", Messages.getString("MetricDefinition.506"), "s", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.508"), false, null, null, null); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Movement Similarity Score", Messages.getString("MetricDefinition.510"), "", MetricRange.POSITIVE, Messages.getString("MetricDefinition.512"), true, null, null, null); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2,
                "Time Regularity Index", Messages.getString("MetricDefinition.514"), "", MetricRange.POSITIVE, Messages.getString("MetricDefinition.516"), true, null, null, null); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds nine GAIT_ROM_NECK measures: Maximum, Minimum and ROM for each of Abduction, Flexion
     * and Rotation, passing axis letters X, Y and Z respectively in the last argument. All are
     * UNILATERAL and MANY-cardinality; Maximum and Minimum take POSITIVE_NEGATIVE, while ROM takes
     * POSITIVE.
     */
    static ArrayList<MetricDefinition> registerGaitRomNeck() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_NECK;

        // One timingPath local feeds all nine constructor calls, so changing it here moves the
        // whole group to another path.
        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT_R;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.518"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.NeckAbAdMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.522"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.NeckAbAdMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.526"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.NeckAbAdRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        // Names use a "motion/statistic" form that recurs across the joint helpers, so the group
        // is what separates, for example, the neck and hip "Flexion/ROM" entries.
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.530"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.NeckFlexExMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.534"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.NeckFlexExMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.538"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.NeckFlexExRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.542"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.NeckRotMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.546"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.NeckRotMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.550"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.NeckRotRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Same nine-entry layout as the neck helper, for GAIT_ROM_BACK: UNILATERAL with
     * INITIAL_CONTACT_R, and axes X, Y and Z for abduction, flexion and rotation.
     */
    static ArrayList<MetricDefinition> registerGaitRomBack() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_BACK;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT_R;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.590"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.BackAbAdMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.594"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.BackAbAdMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.598"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.BackAbAdRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.602"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.BackFlexExMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.606"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.BackFlexExMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.610"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.BackFlexExRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.614"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.BackIERotMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.618"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.BackIERotMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.622"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.BackIERotRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Starts the BILATERAL joint helpers: the same nine names and X, Y, Z axis mapping as neck and
     * back, but MetricType.BILATERAL with TimingPath.INITIAL_CONTACT. Hip keeps exactly this
     * mapping; knee keeps the shape but swaps the axes of flexion and rotation.
     */
    static ArrayList<MetricDefinition> registerGaitRomShoulder() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_SHOULDER;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.662"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ShoulderAbAdMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.666"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ShoulderAbAdMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.670"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.ShoulderAbAdRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.674"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ShoulderFlexExMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.678"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ShoulderFlexExMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.682"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.ShoulderFlexExRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.686"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ShoulderIERotMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.690"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ShoulderIERotMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.694"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.ShoulderIERotRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Six BILATERAL entries with no abduction set. Here flexion carries axis Z and rotation
     * carries Y, so the axis letter for a motion name differs between joints and cannot be derived
     * from the name alone.
     */
    static ArrayList<MetricDefinition> registerGaitRomElbow() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_ELBOW;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.710"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ElbowFlexExMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.714"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ElbowFlexExMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.718"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.ElbowFlexExRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.722"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ElbowIERotMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.726"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.ElbowIERotMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.730"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.ElbowIERotRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Six BILATERAL entries covering abduction and flexion only, with abduction on axis Z and
     * flexion on X.
     */
    static ArrayList<MetricDefinition> registerGaitRomWrist() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_WRIST;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.734"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.WristAbAdMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.738"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.WristAbAdMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.742"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.WristAbAdRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.746"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.WristFlexExMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.750"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.WristFlexExMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.754"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.WristFlexExRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Nine BILATERAL entries with the shoulder's axis mapping: abduction on X, flexion on Y,
     * rotation on Z.
     */
    static ArrayList<MetricDefinition> registerGaitRomHip() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_HIP;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.770"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.HipAbAdMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.774"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.HipAbAdMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.778"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.HipAbAdRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.782"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.HipFlexExMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.786"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.HipFlexExMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.790"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.HipFlexExRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.794"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.HipIERotMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.798"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.HipIERotMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.802"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.HipIERotRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Nine BILATERAL entries; abduction stays on X, but flexion takes Z and rotation takes Y.
     */
    static ArrayList<MetricDefinition> registerGaitRomKnee() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_KNEE;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.806"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.KneeAbAdMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.810"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.KneeAbAdMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.814"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.KneeAbAdRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.818"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.KneeFlexExMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.822"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.KneeFlexExMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.826"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.KneeFlexExRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.830"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.KneeIERotMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.834"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.KneeIERotMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.838"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.KneeIERotRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Nine BILATERAL entries in a different block order from the other joints: the Rotation set
     * comes first on axis X, then Flexion on Z, then Abduction on Y.
     */
    static ArrayList<MetricDefinition> registerGaitRomAnkle() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.GAIT_ROM_ANKLE;

        TimingPath timingPath = MetricDefinition.TimingPath.INITIAL_CONTACT;
        // Angular Ranges
        MetricDefinition md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Maximum", Messages.getString("MetricDefinition.842"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.AnkleAbAdMaxDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/Minimum", Messages.getString("MetricDefinition.846"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.AnkleAbAdMinDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Rotation/ROM", Messages.getString("MetricDefinition.850"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.AnkleAbAdRangeDesc"), true, timingPath, null, "X"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Maximum", Messages.getString("MetricDefinition.854"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.AnkleFlexExMaxDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/Minimum", Messages.getString("MetricDefinition.858"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.AnkleFlexExMinDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Flexion/ROM", Messages.getString("MetricDefinition.862"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.AnkleFlexExRangeDesc"), true, timingPath, null, "Z"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Maximum", Messages.getString("MetricDefinition.866"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.AnkleIERotMaxDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/Minimum", Messages.getString("MetricDefinition.870"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.AnkleIERotMinDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);
        md = new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Abduction/ROM", Messages.getString("MetricDefinition.874"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.AnkleIERotRangeDesc"), true, timingPath, null, "Y"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        gmd.add(md);

        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds one TBI_COMMON EVENT, Head Rotation Minima, with no timing path, the boolean false
     * and a '#' string. Both TBI test lists place it between the COMMON Duration and their six
     * direction-specific measures.
     */
    static ArrayList<MetricDefinition> registerCommonTBI() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        // Metric 13
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, MetricDefinition.MetricGroup.TBI_COMMON, 3,
                "Head Rotation Minima", Messages.getString("MetricDefinition.TBIMetricName13"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.TBIMetricName13Desc"), false, null, "#bcbec0", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        // registerMetrics calls this helper last, so this definition becomes the final entry of
        // the flat list.
        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Builds six TBI_SIDE_SIDE transverse measures, maximum velocity then ROM for forehead, neck
     * and sternum in turn. All are UNILATERAL, MANY-cardinality, POSITIVE_NEGATIVE and tied to
     * TBI_HEAD_ROTATION_MAXIMA. Units come from Messages keys rather than literals: the three
     * velocity entries share one key and the three ROM entries share another.
     */
    static ArrayList<MetricDefinition> registerSideSideTBI() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.TBI_SIDE_SIDE;
        // One local feeds all six constructor calls, so the whole group moves together if this
        // path is changed.
        TimingPath timingPath = MetricDefinition.TimingPath.TBI_HEAD_ROTATION_MAXIMA;

        // Metric 1
        MetricDefinition metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Forehead Transverse Maximum Velocity", Messages.getString("MetricDefinition.TBIMetricName1"), Messages.getString("MetricDefinitions.degPerSecond"), //$NON-NLS-1$
                MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.TBIMetric1Desc"), true, timingPath, null, null);
        gmd.add(metricDefinition);

        // Metric 2
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Forehead Transverse ROM", Messages.getString("MetricDefinition.TBIMetricName2"), Messages.getString("MetricDefinition.310"), //$NON-NLS-1$
                MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.TBIMetric2Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 3
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Neck Transverse Maximum Velocity", Messages.getString("MetricDefinition.TBIMetricName3"), Messages.getString("MetricDefinitions.degPerSecond"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric3Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 4
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Neck Transverse ROM", Messages.getString("MetricDefinition.TBIMetricName4"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric4Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 5
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Sternum Transverse Maximum Velocity", Messages.getString("MetricDefinition.TBIMetricName5"), Messages.getString("MetricDefinitions.degPerSecond"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric5Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 6
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Sternum Transverse ROM", Messages.getString("MetricDefinition.TBIMetricName6"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric6Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // These six entries land after the ankle group and before the up-down measures, following
        // the helper call order in registerMetrics.
        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Sagittal counterparts of the side-side six in TBI_UP_DOWN, with the same layout, timing path
     * and unit keys; only the group, the names and the message keys differ.
     */
    static ArrayList<MetricDefinition> registerUpDownTBI() {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricDefinition.MetricGroup.TBI_UP_DOWN;
        TimingPath timingPath = MetricDefinition.TimingPath.TBI_HEAD_ROTATION_MAXIMA;

        // Metric 7
        MetricDefinition metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Forehead Sagittal Maximum Velocity", Messages.getString("MetricDefinition.TBIMetricName7"), Messages.getString("MetricDefinitions.degPerSecond"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric7Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 8
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Forehead Sagittal ROM", Messages.getString("MetricDefinition.TBIMetricName8"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric8Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 9
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group,  2,
                "Neck Sagittal Maximum Velocity", Messages.getString("MetricDefinition.TBIMetricName9"), Messages.getString("MetricDefinitions.degPerSecond"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric9Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 10
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group,  2,
                "Neck Sagittal ROM", Messages.getString("MetricDefinition.TBIMetricName10"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric10Desc"), true, timingPath, null, null); //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 11
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2,
                "Sternum Sagittal Maximum Velocity", Messages.getString("MetricDefinition.TBIMetricName11"), Messages.getString("MetricDefinitions.degPerSecond"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric11Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // Metric 12
        metricDefinition = new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group,  2,
                "Sternum Sagittal ROM", Messages.getString("MetricDefinition.TBIMetricName12"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE_NEGATIVE, //$NON-NLS-1$
                Messages.getString("MetricDefinition.TBIMetric12Desc"), true, timingPath, null, null);  //$NON-NLS-1$
        gmd.add(metricDefinition);

        // After this append the flat list holds 166 entries; the TBI_COMMON event appended next
        // brings it to 167.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
}
