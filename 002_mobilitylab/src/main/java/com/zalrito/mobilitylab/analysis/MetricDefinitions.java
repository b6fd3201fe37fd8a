/*
 * Builds and serves a lazily created, process-wide registry of metric definitions for every test
 * type, together with a per-test list of those definitions and an analysis version number per test
 * type. The first synchronized accessor that finds its field null calls registerMetrics. That
 * method creates the global list and then runs one helper per metric family. Each helper builds
 * its own list, appends it to the global list and returns it. registerMetrics then stitches the
 * returned lists into per-test lists keyed by test name, so the same definition objects sit in the
 * global list and in several test lists at once. Lookups by an unknown test name fall back to the
 * "Common" list, and version lookups for an unknown test type fall back to 0.
 */
package com.zalrito.mobilitylab.analysis;

import static com.zalrito.mobilitylab.cs.models.MetricDefinition.EVENT;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.MEASURE;

import com.zalrito.common.i18n.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricGroup;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.TimingPath;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * All members are static. Each synchronized method locks the MetricDefinitions class object, so
 * the lazy null checks and registerMetrics run one at a time among those methods. A caller that
 * holds a returned list keeps working on the registry's live objects, because no accessor here
 * copies a list except the filtered branch of getMetricDefinitionsByTestNameAndClass.
 */
public class MetricDefinitions {

    /**
     * Holds every definition from every register helper, in the order registerMetrics calls them.
     * One registration gives 169 entries: 1 common, 21 gait, 8 upper-body gait, 33 sway, 5 turn, 1
     * turning gait, 4 sit-to-stand, 4 stand-to-sit, 5 APA, 6 gymnastics and 81 joint. Anything
     * appended later by addDefinition comes after these. Null means not yet registered, and this
     * is the only field registerMetrics checks to decide whether to run.
     */
    public static ArrayList<MetricDefinition> metricDefinitions = null;
    /**
     * Maps a test type name to its analysis version. Only registerMetrics fills it, with eight
     * keys. getAnalysisVersion turns any other name into 0, so a missing key is not an error.
     */
    public static LinkedHashMap<String, Integer> analysisVersions = null;
    /**
     * Maps a test type name to its metric list. The five sway and balance keys share one list
     * instance. Every list holds references to the same objects found in metricDefinitions, so a
     * change made to one definition object shows in every list that holds it.
     */
    public static LinkedHashMap<String, ArrayList<MetricDefinition>> testMetrics = null;

    /**
     * Returns the global complete set of metric definitions for all metrics of
     * all test types.
     */
    public static synchronized ArrayList<MetricDefinition> getMetricDefinitions() {
	// First use triggers the full registration, which also fills testMetrics and analysisVersions.
	// Later callers get the same list instance, so a caller that adds to or removes from it
	// changes the registry for every other caller.
	if (metricDefinitions == null)
	    registerMetrics();
	return metricDefinitions;
    }

    /**
     * Clears the global complete set of metric definitions for all metrics of
     * all test types.
     */
    public static synchronized void clearMetricDefinitions() {
	// Only this field is reset. The next getMetricDefinitions or addDefinition call sees null and
	// reruns registerMetrics, which builds fresh definition objects and replaces testMetrics and
	// analysisVersions as well. Callers still holding lists from before keep the old objects.
	metricDefinitions = null;
    }

    /**
     * Add a new metric definition to the global collection
     */
    public synchronized static void addDefinition(MetricDefinition metricDef) {
	// Goes through getMetricDefinitions so that registration happens first. The new definition
	// therefore lands at the end of the global list, after the 169 registered entries, and in no
	// per-test list, so getMetricDefinitionsByTestName never returns it. getMetricDefinition finds
	// it only when no earlier entry shares its class, group and name, because that search returns
	// the first match.
	getMetricDefinitions().add(metricDef);
    }

    /**
     * Returns the set of metric definitions for the given test type, falling
     * back to the common metrics for unknown test types.
     */
    public static synchronized ArrayList<MetricDefinition> getMetricDefinitionsByTestName(String testName) throws Exception {
	// testMetrics is filled only by registerMetrics, which runs here first if it is still null. The
	// list returned is the registry's own instance, not a copy.
	if (testMetrics == null)
	    registerMetrics();
	// A name that registerMetrics never put in the map gives null here, and so does a null name,
	// because a LinkedHashMap with no null key returns null for get(null). For example, "Romberg
	// Quotient" returns the shared sway list and "Foo" returns null.
	ArrayList<MetricDefinition> definitions = testMetrics.get(testName);
	if (definitions == null) {
	    // Fallback for unknown names: "Foo" gets the one-entry Common list instead of null.
	    // registerMetrics always puts "Common", so once it has built the map this method does not
	    // return null for any name.
	    return testMetrics.get("Common");
	}
	// Returned as the registry's own list, not a copy.
	return definitions;
    }

    /**
     * Returns the set of metric definitions for the given test type, with the
     * given metric class.
     */
    public static ArrayList<MetricDefinition> getMetricDefinitionsByTestNameAndClass(String testName, String metricClass) throws Exception {
	// Only the filtered branch fills this list. The unfiltered branch returns the registry's own
	// list instead, so only filtered results are safe for a caller to modify without touching the
	// registry.
	ArrayList<MetricDefinition> foundMetricDefinitions = new ArrayList<MetricDefinition>();

	// Never null here because of the Common fallback above, so the loop and the isEmpty calls
	// below need no null check. This method holds no lock itself; only the lookup inside
	// getMetricDefinitionsByTestName runs under the class lock.
	ArrayList<MetricDefinition> testMetricDefinitions = getMetricDefinitionsByTestName(testName);
	// A null or empty metricClass means no filter at all, and the whole test list is returned.
	if (metricClass != null && !metricClass.isEmpty()) {
	    for (MetricDefinition metricDefinition : testMetricDefinitions) {
		// equals is called on the argument, which is known non-null here, so a definition whose
		// metric class is null simply does not match instead of throwing.
		if (metricClass.equals(metricDefinition.getMetricClass())) {
		    foundMetricDefinitions.add(metricDefinition);
		}
	    }
	    // The message names the requested test even when the list came from the Common fallback.
	    // For example, testName "Foo" with a class that the single common definition lacks throws
	    // an exception whose message names "Foo", although the list searched was Common.
	    if (foundMetricDefinitions.isEmpty())
		throw new Exception("No metrics for \"" + testName + "\" test.");
	    // A new list, so callers may add to it or remove from it without changing the registry.
	    return foundMetricDefinitions;
	} else {
	    // After registration every test list has at least one entry; the smallest, Common and
	    // Custom Test, hold one each. This check can therefore throw only if a list has been
	    // emptied after registration.
	    if (testMetricDefinitions.isEmpty())
		throw new Exception("No metrics for \"" + testName + "\" test.");
	    // The registry's own instance is returned. Adding to it changes what later callers for
	    // this test see, and also what callers for any test sharing the same list see, such as the
	    // five sway keys.
	    return testMetricDefinitions;
	}
    }

    /**
     * Get metric definition by class, group and name
     */
    public static MetricDefinition getMetricDefinition(String metricClass, String groupName, String metricName) {
	// Linear scan in registration order over all registered definitions, 169 after one
	// registration plus any added ones, triggering registration first if needed. The first
	// definition that matches all three keys wins, so order decides between duplicates.
	for (MetricDefinition metricDefinition : getMetricDefinitions()) {
	    // All three keys are needed because names repeat across groups. "Duration" exists in the
	    // common, sway-angle, turn, sit-to-stand and stand-to-sit groups. "Coronal Range of
	    // Motion" exists in both the lumbar and the trunk groups, and every joint helper reuses
	    // names such as "Flexion/ROM".
	    if (metricDefinition.getMetricClass().equals(metricClass)) {
		if (metricDefinition.getMetricGroup().equals(groupName)) {
		    if (metricDefinition.getMetricName().equals(metricName)) {
			return metricDefinition;
		    }
		}
	    }
	}
	// Null when nothing matches, including when metricClass, groupName or metricName is null,
	// because equals on a real value never matches null. Callers must check for null.
	return null;
    }

    /**
     * Gets the test map.
     * 
     * @return the test map
     */
    public static LinkedHashMap<String, ArrayList<MetricDefinition>> getTestMap() {
	// Not synchronized, and it does not trigger registration. It returns null until
	// registerMetrics has run, and after that the live map itself, so a change through this map
	// changes what getMetricDefinitionsByTestName returns.
	return testMetrics;
    }

    /**
     * Gets the analysis version.
     * 
     * @param testType
     *            the test type
     * @return the analysis version
     */
    public static synchronized Integer getAnalysisVersion(String testType) {
	// Checks analysisVersions rather than metricDefinitions, so a first call here also builds the
	// whole definition registry and every test list.
	if (analysisVersions == null) {
	    registerMetrics();
	}
	// Test types that have metrics but no version entry also give 0. "CTSIB", "BESS", "mBESS",
	// "Romberg Quotient", "Pommel Horse" and "Common" all return 0, while "TUG" returns 3 and "Sit
	// to Stand" returns 2.
	if (analysisVersions.get(testType) == null) {
	    return 0;
	} else {
	    return analysisVersions.get(testType);
	}
    }

    /**
     * Register metrics.
     */
    public static synchronized void registerMetrics() {
	// construct definitions if they have not yet been created
	if (metricDefinitions != null)
	    return;
	// initialize global list of metric definitions
	metricDefinitions = new ArrayList<MetricDefinition>();

	// The global list must exist before these helpers run, because each one appends its own list
	// to metricDefinitions. Calling a helper directly while the field is null fails with a
	// NullPointerException. The call order also fixes the order of the global list, which decides
	// which entry getMetricDefinition returns when two share class, group and name.
	ArrayList<MetricDefinition> commonMetricDefs = registerCommonMetrics();
	// Gait definitions go into Walk, MLK Walk and SAW, the three lists built around walking.
	ArrayList<MetricDefinition> gaitMetricDefs = registerGaitMetrics();
	// Only the Walk list uses these eight upper-body and trunk definitions. MLK Walk takes the
	// nine per-joint lists below instead, but these eight still enter the global list.
	ArrayList<MetricDefinition> gaitMLRomMetricDefs = registerMobilityLabGaitRomMetrics();
	// Sway definitions are the whole content of the five sway and balance lists and part of SAW,
	// which is the only list that mixes them with gait.
	ArrayList<MetricDefinition> swayMetricDefs = registerSwayMetrics();
	// Turn definitions go into five test lists: Walk, MLK Walk, SAW, TUG and 360 Degree Turn.
	ArrayList<MetricDefinition> turnMetricDefs = registerTurnMetrics();
	ArrayList<MetricDefinition> turningGaitMetricDefs = registerTurningGaitMetrics();
	// Sit-to-stand and stand-to-sit definitions appear together, in TUG and in Sit to Stand, and
	// nowhere else.
	ArrayList<MetricDefinition> sitToStandMetricDefs = registerSitToStandMetrics();
	ArrayList<MetricDefinition> standToSitMetricDefs = registerStandToSitMetrics();
	// APA definitions follow the gait families into Walk, MLK Walk and SAW.
	ArrayList<MetricDefinition> apaMetricDefs = registerAPAMetrics();
	// Gymnastics definitions are used by one key only, "Pommel Horse".
	ArrayList<MetricDefinition> gymnasticsMetricDefs = registerGymnasticsMetrics();

	// gait rom metrics
	ArrayList<MetricDefinition> gaitRomNeckDefs = registerGaitRomNeck();
	// Each joint helper returns nine definitions: Maximum, Minimum and ROM for each of the
	// Abduction, Flexion and Rotation names. All nine joint lists go only into MLK Walk, 81
	// entries in total.
	ArrayList<MetricDefinition> gaitRomLumbarDefs = registerGaitRomBack();
	ArrayList<MetricDefinition> gaitRomClavicleDefs = registerGaitRomClavicle();
	ArrayList<MetricDefinition> gaitRomShoulderDefs = registerGaitRomShoulder();
	ArrayList<MetricDefinition> gaitRomElbowDefs = registerGaitRomElbow();
	ArrayList<MetricDefinition> gaitRomWristDefs = registerGaitRomWrist();
	ArrayList<MetricDefinition> gaitRomHipDefs = registerGaitRomHip();
	ArrayList<MetricDefinition> gaitRomKneeDefs = registerGaitRomKnee();
	ArrayList<MetricDefinition> gaitRomAnkleDefs = registerGaitRomAnkle();

	// analysis version for each test type
	analysisVersions = new LinkedHashMap<String, Integer>();
	// The versions are plain constants. Walk and MLK Walk share version 3 although their metric
	// lists differ. A test type left out here, such as the balance tests or Pommel Horse, gets
	// version 0 from getAnalysisVersion.
	analysisVersions.put("Walk", 3);
	analysisVersions.put("MLK Walk", 3);
	analysisVersions.put("Sway", 1);
	analysisVersions.put("TUG", 3);
	analysisVersions.put("SAW", 3);
	analysisVersions.put("Sit to Stand", 2);
	analysisVersions.put("360 Degree Turn", 1);
	// Custom Test gets a version even though its metric list holds only the single common
	// definition.
	analysisVersions.put("Custom Test", 1);

	// construct test metric lists
	testMetrics = new LinkedHashMap<String, ArrayList<MetricDefinition>>();

	// common
	testMetrics.put("Common", commonMetricDefs);

	// construct sway
	ArrayList<MetricDefinition> swayMetrics = new ArrayList<MetricDefinition>();
	// The sway definitions are copied into a fresh list rather than reusing swayMetricDefs. That
	// one copy is then shared by five keys, while SAW takes its own copy of the same objects
	// further down.
	swayMetrics.addAll(swayMetricDefs);
	testMetrics.put("Sway", swayMetrics);

	// balance tests are the same as sway
	testMetrics.put("CTSIB", swayMetrics);
	// The same instance as "Sway", with 33 entries. An add or remove through any of these five
	// keys shows under all five.
	testMetrics.put("BESS", swayMetrics);
	testMetrics.put("mBESS", swayMetrics);
	testMetrics.put("Romberg Quotient", swayMetrics);

	// construct walk
	ArrayList<MetricDefinition> walkMetrics = new ArrayList<MetricDefinition>();
	// Walk is 1 common + 21 gait + 8 upper-body + 5 turn + 1 turning gait + 5 APA = 41 entries, in
	// this order. The order here is the order callers iterate them.
	walkMetrics.addAll(commonMetricDefs);
	walkMetrics.addAll(gaitMetricDefs);
	walkMetrics.addAll(gaitMLRomMetricDefs);
	walkMetrics.addAll(turnMetricDefs);
	walkMetrics.addAll(turningGaitMetricDefs);
	walkMetrics.addAll(apaMetricDefs);
	testMetrics.put("Walk", walkMetrics);

	// construct MLK walk
	ArrayList<MetricDefinition> mlkWalkMetrics = new ArrayList<MetricDefinition>();
	// MLK Walk has the Walk families without the 8 upper-body definitions, plus nine joint lists
	// of nine each: 1 + 21 + 5 + 1 + 5 + 81 = 114 entries, the largest list.
	mlkWalkMetrics.addAll(commonMetricDefs);
	mlkWalkMetrics.addAll(gaitMetricDefs);
	mlkWalkMetrics.addAll(turnMetricDefs);
	mlkWalkMetrics.addAll(turningGaitMetricDefs);
	mlkWalkMetrics.addAll(apaMetricDefs);
	// The joint lists follow the same neck-to-ankle order they were registered in, so neck
	// definitions come first among the 81.
	mlkWalkMetrics.addAll(gaitRomNeckDefs);
	mlkWalkMetrics.addAll(gaitRomLumbarDefs);
	mlkWalkMetrics.addAll(gaitRomClavicleDefs);
	mlkWalkMetrics.addAll(gaitRomShoulderDefs);
	mlkWalkMetrics.addAll(gaitRomElbowDefs);
	mlkWalkMetrics.addAll(gaitRomWristDefs);
	mlkWalkMetrics.addAll(gaitRomHipDefs);
	mlkWalkMetrics.addAll(gaitRomKneeDefs);
	mlkWalkMetrics.addAll(gaitRomAnkleDefs);
	testMetrics.put("MLK Walk", mlkWalkMetrics);

	// construct SAW
	ArrayList<MetricDefinition> sawMetrics = new ArrayList<MetricDefinition>();
	// SAW holds no common Duration and is the only list that mixes gait with sway: 21 + 5 + 1 + 33
	// + 5 = 65 entries. It therefore has both the gait group's and the turn group's "N" entries,
	// kept apart only by group.
	sawMetrics.addAll(gaitMetricDefs);
	sawMetrics.addAll(turnMetricDefs);
	sawMetrics.addAll(turningGaitMetricDefs);
	sawMetrics.addAll(swayMetricDefs);
	sawMetrics.addAll(apaMetricDefs);
	testMetrics.put("SAW", sawMetrics);

	// construct tug
	ArrayList<MetricDefinition> tugMetrics = new ArrayList<MetricDefinition>();
	// TUG is 1 common + 5 turn + 4 sit-to-stand + 4 stand-to-sit = 14 entries. It has no gait
	// definitions, and its two "Start" events stay distinct only through their groups.
	tugMetrics.addAll(commonMetricDefs);
	tugMetrics.addAll(turnMetricDefs);
	tugMetrics.addAll(sitToStandMetricDefs);
	tugMetrics.addAll(standToSitMetricDefs);
	testMetrics.put("TUG", tugMetrics);

	// construct sit to stand
	ArrayList<MetricDefinition> sitToStandMetrics = new ArrayList<MetricDefinition>();
	// Sit to Stand is TUG's list without the turn definitions: 1 + 4 + 4 = 9 entries.
	sitToStandMetrics.addAll(commonMetricDefs);
	sitToStandMetrics.addAll(sitToStandMetricDefs);
	sitToStandMetrics.addAll(standToSitMetricDefs);
	testMetrics.put("Sit to Stand", sitToStandMetrics);

	// construct 360 degree turn
	ArrayList<MetricDefinition> turn360Metrics = new ArrayList<MetricDefinition>();
	// Turn definitions only, 5 entries, with no common Duration. The turn group carries its own
	// Duration measure.
	turn360Metrics.addAll(turnMetricDefs);
	testMetrics.put("360 Degree Turn", turn360Metrics);

	// construct pommel horse
	ArrayList<MetricDefinition> gymnasticsMetrics = new ArrayList<MetricDefinition>();
	// Keyed "Pommel Horse" although built from the gymnastics helper: 1 + 6 = 7 entries. No
	// analysis version is registered under this key.
	gymnasticsMetrics.addAll(commonMetricDefs);
	gymnasticsMetrics.addAll(gymnasticsMetricDefs);
	testMetrics.put("Pommel Horse", gymnasticsMetrics);

	// construct custom test
	ArrayList<MetricDefinition> customTestMetrics = new ArrayList<MetricDefinition>();
	// A fresh list that holds the one common definition, separate from the list stored under
	// "Common". Adding to or removing from one list leaves the other's membership unchanged.
	customTestMetrics.addAll(commonMetricDefs);
	testMetrics.put("Custom Test", customTestMetrics);
    }

    /**
     * Common metrics.
     * 
     * @return the definitions of the metrics common to most test types
     */
    static ArrayList<MetricDefinition> registerCommonMetrics() {
	// Every helper follows one pattern: build a local list, set the group, add definitions, append
	// the whole list to the global list, and return the local list for registerMetrics to reuse in
	// per-test lists.
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	MetricGroup group = MetricGroup.COMMON;
	// The only common definition. It is UNILATERAL with cardinality ONE and passes null for its
	// last three arguments. It becomes the first entry in Walk, MLK Walk, TUG, Sit to Stand,
	// Pommel Horse and Custom Test.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Duration", Messages
		.getString("MetricDefinition.169"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.171"), true, null, null,
		null));
	// ---- common
	metricDefinitions.addAll(gmd);
	// The returned list is the same instance registerMetrics stores under "Common", so it is both
	// an entry source and a live test list.
	return gmd;
    }

    /**
     * Gait metrics.
     * 
     * @return the definitions of all gait metrics
     */
    static ArrayList<MetricDefinition> registerGaitMetrics() {// Gait Metrics
	// Gait holds 21 definitions in GAIT_LOWER_BI: 17 measures followed by 4 events.
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	MetricGroup group = MetricGroup.GAIT_LOWER_BI;
	// N is UNILATERAL with cardinality ONE and null timing path. Every other gait measure except
	// Lateral Step Variability is BILATERAL with cardinality MANY.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "N", Messages
		.getString("MetricDefinition.173"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.175"), false, null, null,
		null));
	// Bilateral MANY measures each name a TimingPath. Most here use INITIAL_CONTACT. Elevation at
	// Midswing, Lateral Swing Max, Stride Length and Toe Out Angle use MIDSWING, and Pitch at Toe
	// Off uses TOEOFF.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Cadence", Messages
		.getString("MetricDefinition.177"), "steps/min", MetricRange.POSITIVE, Messages.getString("MetricDefinition.179"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Gait Cycle Duration", Messages
		.getString("MetricDefinition.181"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.183"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Gait Speed", Messages
		.getString("MetricDefinition.185"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.187"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Double Support", Messages
		.getString("MetricDefinition.189"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.191"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Terminal Double Support", Messages
		.getString("MetricDefinition.193"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.195"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Elevation at Midswing", Messages
		.getString("MetricDefinition.197"), "cm", MetricRange.POSITIVE, Messages.getString("MetricDefinition.199"), true,
		TimingPath.MIDSWING, null, null));
	// Besides N, this is the one gait measure with cardinality ONE and no timing path. Its range
	// is POSITIVE_NEGATIVE, as are the ranges of Pitch at Initial Contact and Toe Out Angle.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Lateral Step Variability", Messages
		.getString("MetricDefinition.201"), "cm", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.203"), true,
		null, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Lateral Swing Max", Messages
		.getString("MetricDefinition.205"), "cm", MetricRange.POSITIVE, Messages.getString("MetricDefinition.207"), true,
		TimingPath.MIDSWING, null, null));
	// Pitch at Initial Contact allows negative values while Pitch at Toe Off below is POSITIVE
	// only, so the two pitch measures differ in range as well as timing path.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Pitch at Initial Contact", Messages
		.getString("MetricDefinition.209"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.211"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Pitch at Toe Off", Messages
		.getString("MetricDefinition.213"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.215"), true,
		TimingPath.TOEOFF, null, null));
	// Single Limb Support is one of only two gait measures that pass false in the boolean slot;
	// the other is N.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Single Limb Support", Messages
		.getString("MetricDefinition.217"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.219"), false,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Stance", Messages
		.getString("MetricDefinition.221"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.223"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Step Duration", Messages
		.getString("MetricDefinition.225"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.227"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Stride Length", Messages
		.getString("MetricDefinition.229"), "m", MetricRange.POSITIVE, Messages.getString("MetricDefinition.231"), true,
		TimingPath.MIDSWING, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Swing", Messages
		.getString("MetricDefinition.233"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.235"), true,
		TimingPath.INITIAL_CONTACT, null, null));
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Toe Out Angle", Messages
		.getString("MetricDefinition.237"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.239"), true,
		TimingPath.MIDSWING, null, null));
	// -- events
	gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 2, "Initial Contact", Messages
		.getString("MetricDefinition.3"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.241"), true,
		TimingPath.CYCLE_DURATION, "#bcbec0", null));
	// The toe-off, midswing and next-contact events take both their name and the following text
	// argument from MetricDefinition constants rather than from Messages, so both slots hold the
	// constant's value.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 2, MetricDefinition.CYCLE_TOEOFF_TIMING_NAME,
		MetricDefinition.CYCLE_TOEOFF_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.244"), false,
		null, "#993493", null));
	// The toe-off and midswing events pass a null timing path. The two contact events use
	// CYCLE_DURATION and the same hex-style string.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 2, MetricDefinition.CYCLE_MIDSWING_TIMING_NAME,
		MetricDefinition.CYCLE_MIDSWING_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.247"),
		false, null, "#b2235a", null));
	// This event repeats the Initial Contact event's timing path and hex-style string but passes
	// false in the boolean slot, as the toe-off and midswing events do.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 2, MetricDefinition.CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME,
		MetricDefinition.CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME, "s", MetricRange.POSITIVE, Messages
			.getString("MetricDefinition.250"), false, TimingPath.CYCLE_DURATION, "#bcbec0", null));

	// ---- gait
	metricDefinitions.addAll(gmd);
	return gmd;
    }

    /**
     * Builds the eight definitions used only by the Walk list: two BILATERAL GAIT_UPPER measures,
     * then three UNILATERAL measures in GAIT_LUMBAR and three in GAIT_TRUNK. The group variable is
     * reassigned between blocks, so each add picks up the group in force at that point.
     */
    static ArrayList<MetricDefinition> registerMobilityLabGaitRomMetrics() {// Gait Metrics
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Arm Swing Metrics -------------------------------------------------------------------------

	// Maximum Velocity (Right/Left)
	MetricGroup group = MetricGroup.GAIT_UPPER;
	// The two GAIT_UPPER measures are timed on INITIAL_CONTACT. The six lumbar and trunk measures
	// that follow use INITIAL_CONTACT_R and reuse the same three names, so only the group tells
	// them apart.
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Maximum Velocity", Messages
		.getString("MetricDefinition.253"), "degrees/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.255"), true,
		TimingPath.INITIAL_CONTACT, null, null));

	// Range of Motion (Right/Left)
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Range of Motion", Messages
		.getString("MetricDefinition.257"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.259"), true,
		TimingPath.INITIAL_CONTACT, null, null));

	// Lumbar Gait Rom Metrics -------------------------------------------------------------------
	group = MetricGroup.GAIT_LUMBAR;
	// Coronal Range of Motion
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Coronal Range of Motion", Messages
		.getString("MetricDefinition.261"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.263"), true,
		TimingPath.INITIAL_CONTACT_R, null, null));

	// Sagittal Range of Motion
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Sagittal Range of Motion", Messages
		.getString("MetricDefinition.265"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.267"), true,
		TimingPath.INITIAL_CONTACT_R, null, null));

	// Transverse Range of Motion
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Transverse Range of Motion", Messages
		.getString("MetricDefinition.269"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.271"), true,
		TimingPath.INITIAL_CONTACT_R, null, null));

	// Trunk Gait Rom Metrics -------------------------------------------------------------------
	group = MetricGroup.GAIT_TRUNK;
	// Coronal Range of Motion
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Coronal Range of Motion", Messages
		.getString("MetricDefinition.273"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.275"), true,
		TimingPath.INITIAL_CONTACT_R, null, null));

	// Sagittal Range of Motion
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Sagittal Range of Motion", Messages
		.getString("MetricDefinition.277"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.279"), true,
		TimingPath.INITIAL_CONTACT_R, null, null));

	// Transverse Range of Motion
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Transverse Range of Motion", Messages
		.getString("MetricDefinition.281"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.283"), true,
		TimingPath.INITIAL_CONTACT_R, null, null));

	// ---- gait_romml
	metricDefinitions.addAll(gmd);
	// Appended globally even though MLK Walk leaves these out; getMetricDefinition can still find
	// them by class, group and name.
	return gmd;
    }

    /**
     * Sway metrics, shared by the sway and balance tests.
     * 
     * @return the sway metric definitions
     */
    static ArrayList<MetricDefinition> registerSwayMetrics() {
	// ----------------------------------
	// Create Sway Metrics -----
	// ----------------------------------

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Two groups with mirrored names: the angle group has 8 entries and the acceleration group 25.
	// Names such as "RMS Sway" and "95% Ellipse Sway Area" occur in both, so only the group
	// separates them.
	MetricGroup group = MetricDefinition.MetricGroup.POSTURAL_SWAY_ANGLES;
	// Sway's own Duration, separate from the common one. The sway test lists carry this entry and
	// not the common Duration.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Duration", Messages
		.getString("MetricDefinition.285"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.287"), true, null, null,
		null));
	// The numeric argument varies in this helper between 2, 3 and 4, while every other helper
	// passes 2 for all its definitions.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "95% Ellipse Sway Area", Messages
		.getString("MetricDefinition.289"), "degrees^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.291"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway", Messages
		.getString("MetricDefinition.293"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.295"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Coronal)", Messages
		.getString("MetricDefinition.297"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.299"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Sagittal)", Messages
		.getString("MetricDefinition.301"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.303"), true, null, null,
		null));
	// The three ellipse geometry entries pass false in the boolean slot, as do their acceleration
	// counterparts below; every other sway entry passes true.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 1 Radius", Messages
		.getString("MetricDefinition.305"), "degrees", MetricRange.POSITIVE, "", false, null, null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 2 Radius", Messages
		.getString("MetricDefinition.308"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE, "", false, null, null, null));
	// Rotation is the one angle-group entry whose range is POSITIVE_NEGATIVE.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Rotation", Messages
		.getString("MetricDefinition.11"), Messages.getString("MetricDefinition.314"), MetricRange.POSITIVE_NEGATIVE, "", false, null, null, null));

	// From here the group switches to acceleration. This group adds the frequency, dispersion,
	// jerk, mean velocity, path length and range families, each with an overall, Coronal and
	// Sagittal entry.
	group = MetricDefinition.MetricGroup.POSTURAL_SWAY_ACC;
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "95% Ellipse Sway Area", Messages
		.getString("MetricDefinition.317"), "m^2/s^4", MetricRange.POSITIVE, Messages.getString("MetricDefinition.319"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway", Messages
		.getString("MetricDefinition.321"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.323"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Coronal)", Messages
		.getString("MetricDefinition.325"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.327"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Sagittal)", Messages
		.getString("MetricDefinition.329"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.331"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 1 Radius", Messages
		.getString("MetricDefinition.333"), "m/s^2", MetricRange.POSITIVE, "", false, null, null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 2 Radius", Messages
		.getString("MetricDefinition.337"), "m/s^2", MetricRange.POSITIVE, "", false, null, null, null));
	// As in the angle group, the ellipse rotation is the only acceleration-group entry with a
	// POSITIVE_NEGATIVE range.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Rotation", Messages
		.getString("MetricDefinition.341"), "m/s^2", MetricRange.POSITIVE_NEGATIVE, "", false, null, null, null));
	// The centroidal frequency and frequency dispersion triples use numeric argument 3 and pass
	// true in the boolean slot.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Centroidal Frequency", Messages
		.getString("MetricDefinition.345"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.347"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Centroidal Frequency (Coronal)", Messages
		.getString("MetricDefinition.349"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.351"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Centroidal Frequency (Sagittal)", Messages
		.getString("MetricDefinition.353"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.355"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Frequency Dispersion", Messages
		.getString("MetricDefinition.357"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.359"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Frequency Dispersion (Coronal)", Messages
		.getString("MetricDefinition.361"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.363"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Frequency Dispersion (Sagittal)", Messages
		.getString("MetricDefinition.365"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.367"), true, null,
		null, null));
	// The jerk triple also uses numeric argument 3.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Jerk", Messages
		.getString("MetricDefinition.12"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.371"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Jerk (Coronal)", Messages
		.getString("MetricDefinition.373"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.375"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Jerk (Sagittal)", Messages
		.getString("MetricDefinition.377"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.379"), true, null, null,
		null));
	// The mean velocity triple returns to numeric argument 4.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "Mean Velocity", Messages
		.getString("MetricDefinition.381"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.383"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "Mean Velocity (Coronal)", Messages
		.getString("MetricDefinition.385"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.387"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "Mean Velocity (Sagittal)", Messages
		.getString("MetricDefinition.389"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.391"), true, null,
		null, null));
	// The path length triple uses numeric argument 2, the only acceleration-group entries besides
	// none in the angle group's Duration that do so.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Path Length", Messages
		.getString("MetricDefinition.393"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.395"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Path Length (Coronal)", Messages
		.getString("MetricDefinition.397"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.399"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Path Length (Sagittal)", Messages
		.getString("MetricDefinition.401"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.403"), true, null, null,
		null));
	// The range triple closes the list with numeric argument 3, bringing the acceleration group to
	// 25 entries.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Range", Messages
		.getString("MetricDefinition.405"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.407"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Range (Coronal)", Messages
		.getString("MetricDefinition.409"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.411"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Range (Sagittal)", Messages
		.getString("MetricDefinition.413"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.415"), true, null, null,
		null));
	// ---- sway
	metricDefinitions.addAll(gmd);
	// The same list feeds the shared sway list and SAW's copy.
	return gmd;
    }

    /**
     * Turn metrics.
     * 
     * @return the definitions of all turn metrics
     */
    static ArrayList<MetricDefinition> registerTurnMetrics() {
	// Turning Metrics
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// ---- turn_summary
	MetricGroup group = MetricDefinition.MetricGroup.TURNING;
	// N has cardinality ONE and no timing path. The three MANY measures point at TURN_START, and
	// the Start event at TURN_DURATION, the same measure-and-event pairing the sit-to-stand and
	// stand-to-sit helpers use with their own paths.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "N", Messages
		.getString("MetricDefinition.417"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.419"), false, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Angle", Messages
		.getString("MetricDefinition.421"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.423"), true,
		TimingPath.TURN_START, null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Duration", Messages
		.getString("MetricDefinition.425"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.427"), true,
		TimingPath.TURN_START, null, null));
	// Peak Velocity is the last of the three turn measures timed on TURN_START.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Peak Velocity", Messages
		.getString("MetricDefinition.429"), "degrees/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.431"), true,
		TimingPath.TURN_START, null, null));
	// -- events
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 2, "Start", Messages
		.getString("MetricDefinition.433"), "s", MetricRange.POSITIVE, "", true, TimingPath.TURN_DURATION, "#5e6fb4", null));

	// ---- turn
	metricDefinitions.addAll(gmd);
	// These five definitions go into Walk, MLK Walk, SAW, TUG and 360 Degree Turn.
	return gmd;
    }

    /**
     * Turning gait metrics.
     * 
     * @return the definitions of all turning gait metrics
     */
    static ArrayList<MetricDefinition> registerTurningGaitMetrics() {
	// TURNING GAIT METRICS

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// ---- turn_gait
	MetricGroup group = MetricDefinition.MetricGroup.TURNING_GAIT;
	// One definition, timed on TURN_START like the turn measures but in its own TURNING_GAIT
	// group. Walk, MLK Walk and SAW include it; TUG and 360 Degree Turn do not.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Steps", Messages
		.getString("MetricDefinition.438"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.440"), true,
		TimingPath.TURN_START, null, null));

	// ---- turn_gait
	metricDefinitions.addAll(gmd);
	// A single-entry list, so each list that adds it grows by exactly one.
	return gmd;
    }

    /**
     * Sit to stand metrics.
     * 
     * @return the definitions of all sit to stand metrics
     */
    static ArrayList<MetricDefinition> registerSitToStandMetrics() {
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// SUMMARY
	MetricGroup group = MetricDefinition.MetricGroup.SIT_TO_STAND;
	// N comes first, then Duration and Lean Angle on SIT_TO_STAND_START, then the Start event on
	// SIT_TO_STAND_DURATION with its own hex-style string.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "N", Messages
		.getString("MetricDefinition.442"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.444"), false, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Duration", Messages
		.getString("MetricDefinition.446"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.448"), true,
		TimingPath.SIT_TO_STAND_START, null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Lean Angle", Messages
		.getString("MetricDefinition.450"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.452"), true,
		TimingPath.SIT_TO_STAND_START, null, null));
	// -- events
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 2, "Start", Messages
		.getString("MetricDefinition.454"), "s", MetricRange.POSITIVE, "", true, TimingPath.SIT_TO_STAND_DURATION, "#479a44",
		null));

	// ---- sit to stand
	metricDefinitions.addAll(gmd);
	// Only TUG and Sit to Stand include these four definitions.
	return gmd;
    }

    /**
     * Stand to sit metrics.
     * 
     * @return all stand to sit metrics
     */
    static ArrayList<MetricDefinition> registerStandToSitMetrics() {
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// SUMMARY
	MetricGroup group = MetricDefinition.MetricGroup.STAND_TO_SIT;
	// Mirrors the sit-to-stand helper name for name, with STAND_TO_SIT timing paths and a
	// different hex-style string on its Start event. The STAND_TO_SIT group keeps the duplicate
	// names apart.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "N", Messages
		.getString("MetricDefinition.458"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.460"), false, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Duration", Messages
		.getString("MetricDefinition.462"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.464"), true,
		TimingPath.STAND_TO_SIT_START, null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Lean Angle", Messages
		.getString("MetricDefinition.466"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.468"), true,
		TimingPath.STAND_TO_SIT_START, null, null));
	// -- events
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 2, "Start", Messages
		.getString("MetricDefinition.470"), "s", MetricRange.POSITIVE, "", true, TimingPath.STAND_TO_SIT_DURATION, "#00a38b",
		null));

	// ---- stand to sit
	metricDefinitions.addAll(gmd);
	// Added right after the sit-to-stand list in both TUG and Sit to Stand.
	return gmd;
    }

    /**
     * A.P.A. metrics.
     * 
     * @return the definitions of all A.P.A. metrics
     */
    static ArrayList<MetricDefinition> registerAPAMetrics() {
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// SUMMARY
	MetricGroup group = MetricDefinition.MetricGroup.APA;
	// Five UNILATERAL cardinality ONE measures with no timing path and no event. Walk, MLK Walk
	// and SAW include them.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "APA Duration", Messages
		.getString("MetricDefinition.474"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.476"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "First Step Duration", Messages
		.getString("MetricDefinition.478"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.480"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "First Step Range of Motion", Messages
		.getString("MetricDefinition.482"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.484"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Maximum AP Acceleration", Messages
		.getString("MetricDefinition.486"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.488"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Maximum ML Acceleration", Messages
		.getString("MetricDefinition.490"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.492"), true, null, null,
		null));

	// ---- apa
	metricDefinitions.addAll(gmd);
	// The last family that registerMetrics reuses in more than one walking list.
	return gmd;
    }

    /**
     * Gymnastic metrics.
     * 
     * @return the gymnastics metric definitions
     */
    static ArrayList<MetricDefinition> registerGymnasticsMetrics() {
	// Six GYMNASTICS definitions, all with null timing path. The first two have cardinality MANY
	// and the other four ONE.
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	MetricGroup group = MetricDefinition.MetricGroup.GYMNASTICS;
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Cycle Duration", Messages
		.getString("MetricDefinition.494"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.496"), true, null,
		null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Number of Cycles", Messages
		.getString("MetricDefinition.498"), "", MetricRange.POSITIVE, Messages.getString("MetricDefinition.500"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Cycle Time Trend Slope", Messages
		.getString("MetricDefinition.502"), "s/cycle", MetricRange.POSITIVE_NEGATIVE, Messages
		.getString("MetricDefinition.504"), true, null, null, null));
	// The Y intercept is the only gymnastics measure that passes false in the boolean slot. Both
	// the slope and the intercept allow negative values.
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Cycle Time Trend Y Intercept",
		Messages.getString("MetricDefinition.506"), "s", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.508"),
		false, null, null, null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Movement Similarity Score", Messages
		.getString("MetricDefinition.510"), "", MetricRange.POSITIVE, Messages.getString("MetricDefinition.512"), true, null, null,
		null));
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Time Regularity Index", Messages
		.getString("MetricDefinition.514"), "", MetricRange.POSITIVE, Messages.getString("MetricDefinition.516"), true, null, null,
		null));

	// ---- gymnastics
	metricDefinitions.addAll(gmd);
	// Only the "Pommel Horse" list includes these.
	return gmd;
    }

    /**
     * Gait ROM metric registration for the neck.
     * 
     * @return the definitions of all metrics for gait related ROM measurements
     *         of the neck
     */
    static ArrayList<MetricDefinition> registerGaitRomNeck() {
	// Neck and back definitions are UNILATERAL, while the seven clavicle and limb helpers that
	// follow register BILATERAL ones with the same nine names.
	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	// Gait Rom Neck
	MetricGroup group = MetricGroup.GAIT_ROM_NECK;
	// Every joint helper uses INITIAL_CONTACT for all nine entries. Maximum and Minimum allow
	// negatives while ROM is POSITIVE, and the last string argument is the same within each name
	// triple.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Neck (Axis) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.518"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Neck (Axis) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.522"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Neck (Axis) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.526"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Neck (Axis) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.530"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Neck (Axis) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.534"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Neck (Axis) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.538"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Neck (Axis) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.542"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Neck (Axis) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.546"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Neck (Axis) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.550"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// -----------------------------------

	// ---- gait_rom_neck
	metricDefinitions.addAll(gmd);
	// Only MLK Walk includes this list, as its first joint block.
	return gmd;
    }

    /**
     * Gait rom metrics for the back.
     * 
     * @return the definitions of all gait rom metrics for the back
     */
    static ArrayList<MetricDefinition> registerGaitRomBack() {

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	// Gait Rom Back
	MetricGroup group = MetricGroup.GAIT_ROM_BACK;
	// Same shape as the neck helper; only the group and message keys differ, so names such as
	// "Flexion/ROM" are unique only together with the group.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Back Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.590"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Back Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.594"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Back Abduction ROM
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.598"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Back Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.602"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Back Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.606"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Back Flexion ROM
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.610"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Back Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.614"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Back Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.618"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Back Rotation ROM
	gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.622"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// -----------------------------------

	// ---- gait_rom_back
	metricDefinitions.addAll(gmd);
	// Appended to the global list straight after the neck entries, matching its place in MLK Walk.
	return gmd;
    }

    /**
     * The gait rom metrics for the clavicle.
     * 
     * @return the gait rom clavicle definitions
     */
    static ArrayList<MetricDefinition> registerGaitRomClavicle() {

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	// Gait Rom Clavicle
	MetricGroup group = MetricGroup.GAIT_ROM_CLAVICLE;
	// Unlike the neck, back and shoulder helpers, the Rotation triple here passes null as the last
	// argument instead of a shared string.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Clavicle (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.626"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Clavicle (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.630"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Clavicle (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.634"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Clavicle (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.638"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Clavicle (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.642"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Clavicle (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.646"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Clavicle (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.650"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Clavicle (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.654"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Clavicle (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.658"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null, null));

	// -----------------------------------

	// ---- gait_rom_clavicle
	metricDefinitions.addAll(gmd);
	// Third joint block in both the global list and MLK Walk.
	return gmd;
    }

    /**
     * The gait rom metrics for the shoulder.
     * 
     * @return the definitions of all gait rom metrics for the shoulder
     */
    static ArrayList<MetricDefinition> registerGaitRomShoulder() {

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	// Gait Rom Shoulder
	MetricGroup group = MetricGroup.GAIT_ROM_SHOULDER;
	// Same layout as the neck helper but BILATERAL, with all three triples passing their shared
	// last string.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Shoulder (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.662"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Shoulder (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.666"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Shoulder (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.670"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Shoulder (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.674"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Shoulder (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.678"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Shoulder (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.682"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Shoulder (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.686"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Shoulder (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.690"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Shoulder (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.694"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// -----------------------------------

	// ---- gait_rom_shoulder
	metricDefinitions.addAll(gmd);
	// Returned for MLK Walk only.
	return gmd;
    }

    /**
     * The gait ROM metric registration for the elbow.
     * 
     * @return the metric definitions for all gait rom elbow metrics
     */
    static ArrayList<MetricDefinition> registerGaitRomElbow() {

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	// Gait Rom Elbow
	MetricGroup group = MetricGroup.GAIT_ROM_ELBOW;
	// The Abduction triple here passes false in the boolean slot, while the Flexion and Rotation
	// triples pass true.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Elbow (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.698"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", false, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Elbow (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.702"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", false, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Elbow (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.706"), "degrees", MetricRange.POSITIVE, "", false, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Elbow (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.710"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Elbow (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.714"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Elbow (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.718"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Elbow (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.722"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Elbow (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.726"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Elbow (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.730"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// -----------------------------------

	// ---- gait_rom_elbow
	metricDefinitions.addAll(gmd);
	// Elbow is the fifth of the nine joint blocks.
	return gmd;
    }

    /**
     * The metric definition registration for the wrist.
     * 
     * @return the definitions of all metrics for the wrist joint
     */
    static ArrayList<MetricDefinition> registerGaitRomWrist() {
	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Gait Rom Wrist
	MetricGroup group = MetricGroup.GAIT_ROM_WRIST;
	// Here the Rotation triple passes false in the boolean slot, where the elbow helper did so for
	// Abduction.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Wrist (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.734"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Wrist (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.738"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Wrist (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.742"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Wrist (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.746"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Wrist (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.750"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Wrist (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.754"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Wrist (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.13"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", false, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Wrist (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.762"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", false, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Wrist (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.766"), "degrees", MetricRange.POSITIVE, "", false, timingPath, null,
		"Internal External Rotation"));

	// -----------------------------------

	// ---- gait_rom_wrist
	metricDefinitions.addAll(gmd);
	// Wrist definitions precede the lower-limb blocks in the global order.
	return gmd;
    }

    /**
     * The metric definition registration for the hip.
     * 
     * @return the definitions of all metrics for the hip joint
     */
    static ArrayList<MetricDefinition> registerGaitRomHip() {
	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Gait Rom Hip
	MetricGroup group = MetricGroup.GAIT_ROM_HIP;
	// All nine pass true and keep the shared last string for every triple, as the shoulder helper
	// does.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Hip (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.770"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Hip (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.774"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Hip (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.778"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Hip (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.782"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Hip (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.786"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Hip (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.790"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Flexion Extension"));

	// (Joint) Hip (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.794"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Hip (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.798"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// (Joint) Hip (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.802"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Internal External Rotation"));

	// -----------------------------------

	// ---- gait_rom_hip
	metricDefinitions.addAll(gmd);
	// Hip is the first of the three lower-limb blocks.
	return gmd;
    }

    /**
     * The metric definition registration for the knee.
     * 
     * @return return the defintions of all metrics for the knee
     */
    static ArrayList<MetricDefinition> registerGaitRomKnee() {
	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Gait Rom Knee
	MetricGroup group = MetricGroup.GAIT_ROM_KNEE;
	// Only the Abduction triple keeps a shared last string; the Flexion and Rotation triples pass
	// null, as in the ankle helper.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Knee (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.806"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Knee (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.810"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Knee (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.814"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Knee (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.818"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Knee (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.822"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Knee (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.826"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null, null));

	// (Joint) Knee (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.830"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Knee (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.834"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Knee (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.838"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null, null));

	// -----------------------------------

	// ---- gait_rom_knee
	metricDefinitions.addAll(gmd);
	// Knee is the eighth joint block.
	return gmd;
    }

    /**
     * The metric definition registration for the ankle.
     * 
     * @return definitions of all the metrics for the ankle
     */
    static ArrayList<MetricDefinition> registerGaitRomAnkle() {
	// Joint Range Of Motion Metrics -------------------------------------------------------------------------

	ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

	// Gait Rom Ankle
	MetricGroup group = MetricGroup.GAIT_ROM_ANKLE;
	// Same null pattern as the knee. The final Rotation/ROM entry is the only joint-helper entry
	// that passes a Messages lookup in the argument after the range.
	TimingPath timingPath = TimingPath.INITIAL_CONTACT;

	// (Joint) Ankle (Right/Left) Abduction Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Maximum", Messages
		.getString("MetricDefinition.842"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Ankle (Right/Left) Abduction Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/Minimum", Messages
		.getString("MetricDefinition.846"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Ankle (Right/Left) Abduction ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Abduction/ROM", Messages
		.getString("MetricDefinition.850"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null,
		"Abduction Adduction"));

	// (Joint) Ankle (Right/Left) Flexion Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Maximum", Messages
		.getString("MetricDefinition.854"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Ankle (Right/Left) Flexion Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/Minimum", Messages
		.getString("MetricDefinition.858"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Ankle (Right/Left) Flexion ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Flexion/ROM", Messages
		.getString("MetricDefinition.862"), "degrees", MetricRange.POSITIVE, "", true, timingPath, null, null));

	// (Joint) Ankle (Right/Left) Rotation Maximum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Maximum", Messages
		.getString("MetricDefinition.866"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Ankle (Right/Left) Rotation Minimum
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/Minimum", Messages
		.getString("MetricDefinition.870"), "degrees", MetricRange.POSITIVE_NEGATIVE, "", true, timingPath, null, null));

	// (Joint) Ankle (Right/Left) Rotation ROM
	gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Rotation/ROM", Messages
		.getString("MetricDefinition.874"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.14"), true, timingPath,
		null, null));

	// -----------------------------------

	// ---- gait_rom_ankle
	metricDefinitions.addAll(gmd);
	// With this list appended, the global list holds all 169 registered definitions.
	// registerMetrics then builds the analysis versions and test lists only from the lists the
	// helpers returned.
	return gmd;
    }
}
