package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.models.MetricDefinitionOld;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MetricDefinitionsUtilOld {
	public static List<MetricDefinitionOld> metricDefinitions = null;
	/**
	 * Keeps track of what the current version of an analysis is, per test type.
	 */
	public static LinkedHashMap<String, Integer> analysisVersions = null;

	public static LinkedHashMap<String, List<MetricDefinitionOld>> testMetrics = null;

	/**
	 * This is the master method that returns the list of all possible metrics
	 */
	public static synchronized List<MetricDefinitionOld> getMetricDefinitions() {
		if(metricDefinitions == null) {
			registerMetrics();			
		}
		return metricDefinitions;
	}
	
	/**
	 * Clears the list.
	 */
	public static synchronized void clearMetricDefinitions() {
		// Only the master list is dropped. The next getMetricDefinitions call reruns
		// registerMetrics, which also rebuilds analysisVersions and testMetrics. Definitions added
		// through addDefinition are lost.
		metricDefinitions = null;
	}

	/**
	 * Adds a metric definition to the master list of definitions
	 * @param metricDefinition
	 */
	public static synchronized void addDefinition(MetricDefinitionOld metricDefinition) {
		// getMetricDefinitions registers the built-in metrics first, so the new definition always
		// lands after them. It joins only the master list, not any per-test list in testMetrics.
		getMetricDefinitions().add(metricDefinition);
	}

	/**
	 * Takes in a string of the test type, and returns a list of the metric definitions appropriate for the test type.
	 * Falls back to the "Common" list when the test type has no own list.
	 * @param testType
	 * @throws Exception 
	 */
	public static synchronized List<MetricDefinitionOld> getMetricDefinitionsByTestName(String testType) throws Exception {
		List<MetricDefinitionOld> metrics;
		
		// testMetrics is only built by registerMetrics, so registration runs here first if the
		// map is still null.
		if(testMetrics == null) {
			registerMetrics();
		}
		metrics = testMetrics.get(testType);
		if(metrics == null) {
			// Any test type without its own entry, including a null one, gets the "Common" list.
			metrics = testMetrics.get("Common");
		}
		return metrics;
	}
	
	/**
	 * Narrows the test type's list to one metric class. A null or empty class returns the list
	 * held in testMetrics itself rather than a copy, so changes to it reach every test type
	 * sharing that list. A filtered result is always a new list. Both paths throw when the result
	 * is empty.
	 */
	public static List<MetricDefinitionOld> getMetricDefinitionsByTestNameAndClass(String testType, String metricClass) throws Exception {
		List<MetricDefinitionOld> metrics;
		List<MetricDefinitionOld> neededMetrics = new ArrayList<MetricDefinitionOld>();
		
		metrics = getMetricDefinitionsByTestName(testType);
		if(metricClass != null && !metricClass.isEmpty()) {
			for(MetricDefinitionOld def : metrics) {
				// Calling equals on metricClass means a definition whose class is null simply does
				// not match.
				if(metricClass.equals(def.getMetricClass())) {
					neededMetrics.add(def);
				}
			}
			if(neededMetrics.isEmpty()) {
				throw new Exception("No metrics for \"" + testType + "\" test.");
			}
			return neededMetrics;
		} else {
			if(metrics.isEmpty()) {
				throw new Exception("No metrics for \"" + testType + "\" test.");
			}
			return metrics;
		}
	}
	
	/**
	 * Scans the master list in registration order and returns the first definition matching all
	 * three fields. Returns null when none match. Registration runs first if needed.
	 */
	public static MetricDefinitionOld getMetricDefinition(String metricClass, String metricGroup, String metricName) {
		for(MetricDefinitionOld def : MetricDefinitionsUtilOld.getMetricDefinitions()) {
			if(def.getMetricClass().equals(metricClass) &&
					def.getMetricGroup().equals(metricGroup) &&
					def.getMetricName().equals(metricName)) {
				return def;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live map, or null before registration has run.
	 */
	public static LinkedHashMap<String, List<MetricDefinitionOld>> getTestMap() {
		return testMetrics;
	}

	/**
	 * Returns the current version of the analysis for the given testType, or 0 if none could be found.
	 * @param testType
	 */
	public static synchronized Integer getAnalysisVersion(String testType) {
		// Registration is triggered by analysisVersions being null, but registerMetrics only
		// rebuilds when metricDefinitions is null too.
		if(analysisVersions == null) {
			registerMetrics();
		}
		// Test types without a version entry give 0. For example, "CTSIB", "BESS" and "Pommel
		// Horse" have metric lists but no version, so each returns 0.
		if(analysisVersions.get(testType) == null) {
			return 0;
		}
		return analysisVersions.get(testType);
	}
	
	/**
	 * Registers all the available metrics
	 */
	public static synchronized void registerMetrics() {
		// The guard checks only metricDefinitions. Once that list exists, a second call leaves
		// analysisVersions and testMetrics untouched, even if they were never filled.
		if(metricDefinitions != null) {
			return;
		}
		
		// Must be assigned before any register call: every call below appends its definitions into
		// this list, and registerCommonMetrics writes into it directly.
		metricDefinitions = new ArrayList<MetricDefinitionOld>();
		
		// Register all the metrics
		List<MetricDefinitionOld> commonMetricDefs = registerCommonMetrics();  // List of metrics shared by most tests
		// Each register call appends its definitions to the master list and returns just its own
		// subset. The call order therefore fixes the order of the master list, and
		// getMetricDefinition returns the first match in that order.
		List<MetricDefinitionOld> gaitMetricDefs = MetricDefinitionsMobilityLab.registerGaitMetrics(metricDefinitions);  // Metric for all tests with a walking block (walking tests, SAW, etc)
		List<MetricDefinitionOld> gaitMLRomMetricDefs = MetricDefinitionsMobilityLab.registerMobilityLabGaitRomMetrics(metricDefinitions);
		List<MetricDefinitionOld> swayMetricDefs = MetricDefinitionsMobilityLab.registerSwayMetrics(metricDefinitions);  // Metric for all sway tests (sway, SAW, CTSIB, etc)
		List<MetricDefinitionOld> turnMetricDefs = MetricDefinitionsMobilityLab.registerTurnMetrics(metricDefinitions);  // List of metrics for all turning tests (walk, SAW, TUG, 360 degree turn test)
		List<MetricDefinitionOld> turningGaitMetricDefs = MetricDefinitionsMobilityLab.registerTurningGaitMetrics(metricDefinitions);
		List<MetricDefinitionOld> sitToStandMetricDefs = MetricDefinitionsMobilityLab.registerSitToStandMetrics(metricDefinitions);  // List of Sit to stand metrics
		List<MetricDefinitionOld> standToSitMetricDefs = MetricDefinitionsMobilityLab.registerStandToSitMetrics(metricDefinitions);  // List of stand to sit metrics
		List<MetricDefinitionOld> apaMetricDefs = MetricDefinitionsMobilityLab.registerAPAMetrics(metricDefinitions);	// List of anticipatory postural adjustment metrics
		List<MetricDefinitionOld> rotationLeftWristMetricDefs = MetricDefinitionsMobilityLab.registerRotationLeftWristMetrics(metricDefinitions); // List of left wrist rotation metrics
		List<MetricDefinitionOld> rotationRightWristMetricDefs = MetricDefinitionsMobilityLab.registerRotationRightWristMetrics(metricDefinitions); // List of right wrist rotation metrics
		List<MetricDefinitionOld> rotationLeftFootMetricDefs = MetricDefinitionsMobilityLab.registerRotationLeftFootMetrics(metricDefinitions); // List of left ankle rotation metrics
		List<MetricDefinitionOld> rotationRightFootMetricDefs = MetricDefinitionsMobilityLab.registerRotationRightFootMetrics(metricDefinitions); // List of right ankle rotation metrics
		List<MetricDefinitionOld> tremorMetricDefs = MetricDefinitionsMobilityLab.registerTremorMetrics(metricDefinitions);
		List<MetricDefinitionOld> fingerTappingLeftMetricDefs = MetricDefinitionsMobilityLab.registerFingerTappingLeftMetrics(metricDefinitions); // List of left finger tapping test metrics
		List<MetricDefinitionOld> fingerTappingRightMetricDefs = MetricDefinitionsMobilityLab.registerFingerTappingRightMetrics(metricDefinitions); // List of right finger tapping test metrics
		List<MetricDefinitionOld>legLiftsLeftMetricDefs = MetricDefinitionsMobilityLab.registerLegLiftsLeftMetrics(metricDefinitions);  // List of left leg lifts test metrics
		List<MetricDefinitionOld>legLiftsRightMetricDefs = MetricDefinitionsMobilityLab.registerLegLiftsRightMetrics(metricDefinitions);  // List of right leg lifts test metrics
		List<MetricDefinitionOld> heelToShinLeftMetricDefs = MetricDefinitionsMobilityLab.registerHeelToShinLeftMetrics(metricDefinitions);  // List of left heel to shin
		List<MetricDefinitionOld> heelToShinRightMetricDefs = MetricDefinitionsMobilityLab.registerHeelToShinRightMetrics(metricDefinitions);  // List of right heel to shin
		List<MetricDefinitionOld> fingerToNoseLeftMetricDefs = MetricDefinitionsMobilityLab.registerFingerToNoseLeftMetrics(metricDefinitions); // List of left finger to nose metrics
		List<MetricDefinitionOld> fingerToNoseRightMetricDefs = MetricDefinitionsMobilityLab.registerFingerToNoseRightMetrics(metricDefinitions);  // List of right finger to nose metrics
		List<MetricDefinitionOld> gymnasticsMetricDefs = MetricDefinitionsGymnastics.registerGymnasticsMetrics(metricDefinitions);  // Metrics for all gymnastics events (Takes the place of walking and turns for those tests)
		
		
		
		// These metrics are for Moveo
		List<MetricDefinitionOld> gaitRomNeckDefs = MetricDefinitionsMoveo.registerGaitRomNeck(metricDefinitions);
		List<MetricDefinitionOld> gaitRomLumbarDefs = MetricDefinitionsMoveo.registerGaitRomBack(metricDefinitions);
		List<MetricDefinitionOld> gaitRomShoulderDefs = MetricDefinitionsMoveo.registerGaitRomShoulder(metricDefinitions);
		List<MetricDefinitionOld> gaitRomElbowDefs = MetricDefinitionsMoveo.registerGaitRomElbow(metricDefinitions);
		List<MetricDefinitionOld> gaitRomWristDefs = MetricDefinitionsMoveo.registerGaitRomWrist(metricDefinitions);
		List<MetricDefinitionOld> gaitRomHipDefs = MetricDefinitionsMoveo.registerGaitRomHip(metricDefinitions);
		List<MetricDefinitionOld> gaitRomKneeDefs = MetricDefinitionsMoveo.registerGaitRomKnee(metricDefinitions);
		List<MetricDefinitionOld> gaitRomAnkleDefs = MetricDefinitionsMoveo.registerGaitRomAnkle(metricDefinitions);

		
		// These metrics are for TBI Protocols			
		List<MetricDefinitionOld> tbiSideSideDefs = MetricDefinitionsTBI.registerSideSideTBI(metricDefinitions);
		List<MetricDefinitionOld> tbiUpDownDefs = MetricDefinitionsTBI.registerUpDownTBI(metricDefinitions);
		List<MetricDefinitionOld> tbiCommonDefs = MetricDefinitionsTBI.registerCommonTBI(metricDefinitions);
		List<MetricDefinitionOld> tbiSideSideFeedback = MetricDefinitionsTBI.registerSideSideFeedbackTBI(metricDefinitions);
		List<MetricDefinitionOld> tbiUpDownFeedback = MetricDefinitionsTBI.registerUpDownFeedbackTBI(metricDefinitions);			
		List<MetricDefinitionOld> tbiMLMetricDefs = MetricDefinitionsTBI.registerSternumMLSwayTBI(metricDefinitions);
		
		// Register analysis versions
		analysisVersions = new LinkedHashMap<String, Integer>();
		analysisVersions.put("Walk", 5);
		analysisVersions.put("Moveo", 5);
		analysisVersions.put("Sway", 2);
		analysisVersions.put("TUG", 4);
		analysisVersions.put("SAW", 5);
		analysisVersions.put("Sit to Stand", 3);
		analysisVersions.put("360 Degree Turn", 2);
		analysisVersions.put("Free Form", 2);
		analysisVersions.put("Custom Test", 1);
		analysisVersions.put("Wrist Rotation (Left)", 1);
		analysisVersions.put("Wrist Rotation (Right)", 1);
		analysisVersions.put("Toe Tapping (Left)", 1);
		analysisVersions.put("Toe Tapping (Right)", 1);
		analysisVersions.put("Sensor Placement", 1);
		analysisVersions.put("Tremor", 1);
		analysisVersions.put("Finger Tapping (Left)", 1);
		analysisVersions.put("Finger Tapping", 1);
		analysisVersions.put("Heel Slide (Left)", 1);
		analysisVersions.put("Heel Slide (Right)", 1);
		analysisVersions.put("Finger to Nose (Left)", 1);
		analysisVersions.put("Finger to Nose (Right)", 1);
		analysisVersions.put("Leg Lifts (Left)", 1);
		analysisVersions.put("Leg Lifts (Right)", 1);
		analysisVersions.put("Balance with Head Turns:Side-Side", 2);
		analysisVersions.put("Head and Eyes Separate:Side-Side", 2);
		analysisVersions.put("Head and Eyes Together:Side-Side", 2);
		analysisVersions.put("Walking with Head Turns:Side-Side", 2);
		analysisVersions.put("Balance with Head Turns:Up-Down", 2);
		analysisVersions.put("Head and Eyes Separate:Up-Down", 2);
		analysisVersions.put("Head and Eyes Together:Up-Down", 2);
		analysisVersions.put("Walking with Head Turns:Up-Down", 2);

		
		// Instantiate new Map to store which metrics are going to be used for each test type
		testMetrics = new LinkedHashMap<String, List<MetricDefinitionOld>>();
		// Fallback list for test types without their own entry
		testMetrics.put("Common", commonMetricDefs);
		
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> swayMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all sway metrics to the list
		swayMetrics.addAll(swayMetricDefs);
		
		// One list instance is shared by five test types. A change made through any key is seen by
		// all of them.
		testMetrics.put("Sway", swayMetrics);
		testMetrics.put("CTSIB", swayMetrics);
		testMetrics.put("BESS", swayMetrics);
		testMetrics.put("mBESS", swayMetrics);
		testMetrics.put("Romberg Quotient", swayMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> walkMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		walkMetrics.addAll(commonMetricDefs);
		// addAll copies references, so the same definition objects appear in several per-test
		// lists and in the master list. Insertion order here is the order callers see.
		walkMetrics.addAll(gaitMetricDefs);
		walkMetrics.addAll(gaitMLRomMetricDefs);
		walkMetrics.addAll(turnMetricDefs);
		walkMetrics.addAll(turningGaitMetricDefs);
		walkMetrics.addAll(apaMetricDefs);
		
		testMetrics.put("Walk", walkMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> mlkWalkMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all common, gait, turn and range of motion metrics
		mlkWalkMetrics.addAll(commonMetricDefs);
		mlkWalkMetrics.addAll(gaitMetricDefs);
		mlkWalkMetrics.addAll(turnMetricDefs);
		mlkWalkMetrics.addAll(turningGaitMetricDefs);
		mlkWalkMetrics.addAll(apaMetricDefs);
		// Moveo adds the ML range-of-motion metrics after turn and APA metrics, so its order
		// differs from Walk for the shared part.
		mlkWalkMetrics.addAll(gaitMLRomMetricDefs);
		
		// Moveo extends the Walk set with the per-joint gait range-of-motion metrics.
		mlkWalkMetrics.addAll(gaitRomNeckDefs);
		mlkWalkMetrics.addAll(gaitRomLumbarDefs);
		mlkWalkMetrics.addAll(gaitRomShoulderDefs);
		mlkWalkMetrics.addAll(gaitRomElbowDefs);
		mlkWalkMetrics.addAll(gaitRomWristDefs);
		mlkWalkMetrics.addAll(gaitRomHipDefs);
		mlkWalkMetrics.addAll(gaitRomKneeDefs);
		mlkWalkMetrics.addAll(gaitRomAnkleDefs);

		testMetrics.put("Moveo", mlkWalkMetrics);


		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> rotationLeftWristMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		rotationLeftWristMetrics.addAll(commonMetricDefs);
		rotationLeftWristMetrics.addAll(rotationLeftWristMetricDefs);
		testMetrics.put("Wrist Rotation (Left)", rotationLeftWristMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> rotationRightWristMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		rotationRightWristMetrics.addAll(commonMetricDefs);
		rotationRightWristMetrics.addAll(rotationRightWristMetricDefs);
		testMetrics.put("Wrist Rotation (Right)", rotationRightWristMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> rotationLeftFootMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		rotationLeftFootMetrics.addAll(commonMetricDefs);
		rotationLeftFootMetrics.addAll(rotationLeftFootMetricDefs);
		// Both Toe Tapping keys use the foot rotation lists.
		testMetrics.put("Toe Tapping (Left)", rotationLeftFootMetrics);

		// Create and instantiate a new metric list
		List<MetricDefinitionOld> rotationRightFootMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		rotationRightFootMetrics.addAll(commonMetricDefs);
		rotationRightFootMetrics.addAll(rotationRightFootMetricDefs);
		testMetrics.put("Toe Tapping (Right)", rotationRightFootMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> placementMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		placementMetrics.addAll(commonMetricDefs);
		testMetrics.put("Sensor Placement", placementMetrics);
		
		
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> tremorMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		tremorMetrics.addAll(commonMetricDefs);
		tremorMetrics.addAll(tremorMetricDefs);
		testMetrics.put("Tremor", tremorMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> fingerTappingLeftMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		fingerTappingLeftMetrics.addAll(commonMetricDefs);
		fingerTappingLeftMetrics.addAll(fingerTappingLeftMetricDefs);
		testMetrics.put("Finger Tapping (Left)", fingerTappingLeftMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> fingerTappingRightMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		fingerTappingRightMetrics.addAll(commonMetricDefs);
		fingerTappingRightMetrics.addAll(fingerTappingRightMetricDefs);
		// The key has no side suffix but holds the right-hand finger tapping list.
		testMetrics.put("Finger Tapping", fingerTappingRightMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> fingerToNoseLeftMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		fingerToNoseLeftMetrics.addAll(commonMetricDefs);
		fingerToNoseLeftMetrics.addAll(fingerToNoseLeftMetricDefs);
		testMetrics.put("Finger to Nose (Left)", fingerToNoseLeftMetrics);
	
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> fingerToNoseRightMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		fingerToNoseRightMetrics.addAll(commonMetricDefs);
		fingerToNoseRightMetrics.addAll(fingerToNoseRightMetricDefs);
		testMetrics.put("Finger to Nose (Right)", fingerToNoseRightMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> legLiftsLeftMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		legLiftsLeftMetrics.addAll(commonMetricDefs);
		legLiftsLeftMetrics.addAll(legLiftsLeftMetricDefs);
		testMetrics.put("Leg Lifts (Left)", legLiftsLeftMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> legLiftsRightMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		legLiftsRightMetrics.addAll(commonMetricDefs);
		legLiftsRightMetrics.addAll(legLiftsRightMetricDefs);
		testMetrics.put("Leg Lifts (Right)", legLiftsRightMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> heelToShinLeftMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		heelToShinLeftMetrics.addAll(commonMetricDefs);
		heelToShinLeftMetrics.addAll(heelToShinLeftMetricDefs);
		testMetrics.put("Heel Slide (Left)", heelToShinLeftMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> heelToShinRightMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		heelToShinRightMetrics.addAll(commonMetricDefs);
		heelToShinRightMetrics.addAll(heelToShinRightMetricDefs);
		testMetrics.put("Heel Slide (Right)", heelToShinRightMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> freeFormMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all metrics to the list
		freeFormMetrics.addAll(commonMetricDefs);
		testMetrics.put("Free Form", freeFormMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> sawMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all gait, turn and sway metrics
		sawMetrics.addAll(gaitMetricDefs);
		sawMetrics.addAll(gaitMLRomMetricDefs);
		sawMetrics.addAll(turnMetricDefs);
		sawMetrics.addAll(turningGaitMetricDefs);
		sawMetrics.addAll(apaMetricDefs);
		sawMetrics.addAll(swayMetricDefs);

		testMetrics.put("SAW", sawMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> tugMetrics = new ArrayList<MetricDefinitionOld>();
		// Add metrics for the TUG test
		tugMetrics.addAll(commonMetricDefs);
		tugMetrics.addAll(turnMetricDefs);
		tugMetrics.addAll(sitToStandMetricDefs);
		tugMetrics.addAll(standToSitMetricDefs);

		testMetrics.put("TUG", tugMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> sitToStandMetrics = new ArrayList<MetricDefinitionOld>();
		// Add all common and sit to stand metrics
		sitToStandMetrics.addAll(commonMetricDefs);
		sitToStandMetrics.addAll(sitToStandMetricDefs);
		sitToStandMetrics.addAll(standToSitMetricDefs);
		
		testMetrics.put("Sit to Stand", sitToStandMetrics);
		
		// Create and instantiate a new metric list
		List<MetricDefinitionOld> turn360Metrics = new ArrayList<MetricDefinitionOld>();
		// Add only turn metrics to the list.
		turn360Metrics.addAll(turnMetricDefs);
		
		testMetrics.put("360 Degree Turn", turn360Metrics);


		List<MetricDefinitionOld>gymnasticsMetrics = new ArrayList<MetricDefinitionOld>();
		// Add gymnastics and common metrics to list
		gymnasticsMetrics.addAll(commonMetricDefs);
		gymnasticsMetrics.addAll(gymnasticsMetricDefs);
		// "Pommel Horse" is the only key using the gymnastics list.
		testMetrics.put("Pommel Horse", gymnasticsMetrics);
		
		List<MetricDefinitionOld> customTestMetrics = new ArrayList<MetricDefinitionOld>();
		customTestMetrics.addAll(commonMetricDefs);
		testMetrics.put("Custom Test", customTestMetrics);
		
		// TBI Protocols
		
		List<MetricDefinitionOld> tbiSideSideMetrics = new ArrayList<MetricDefinitionOld>();
		tbiSideSideMetrics.addAll(commonMetricDefs);
		tbiSideSideMetrics.addAll(tbiCommonDefs);
		tbiSideSideMetrics.addAll(tbiSideSideDefs);
		tbiSideSideMetrics.addAll(tbiSideSideFeedback);
		// The sway definitions here are the same objects as in the Sway family list.
		tbiSideSideMetrics.addAll(swayMetricDefs);
		tbiSideSideMetrics.addAll(tbiMLMetricDefs);
		
		// All four side-side protocols share this one list instance.
		testMetrics.put("Balance with Head Turns:Side-Side",tbiSideSideMetrics);
		testMetrics.put("Head and Eyes Separate:Side-Side",tbiSideSideMetrics);
		testMetrics.put("Head and Eyes Together:Side-Side",tbiSideSideMetrics);
		testMetrics.put("Walking with Head Turns:Side-Side",tbiSideSideMetrics);
		
		List<MetricDefinitionOld> tbiUpDownMetrics = new ArrayList<MetricDefinitionOld>();
		tbiUpDownMetrics.addAll(commonMetricDefs);
		tbiUpDownMetrics.addAll(tbiCommonDefs);
		tbiUpDownMetrics.addAll(tbiUpDownDefs);
		tbiUpDownMetrics.addAll(tbiUpDownFeedback);
		tbiUpDownMetrics.addAll(swayMetricDefs);
		tbiUpDownMetrics.addAll(tbiMLMetricDefs);
		// All four up-down protocols share this one list instance.
		testMetrics.put("Balance with Head Turns:Up-Down",tbiUpDownMetrics);
		testMetrics.put("Head and Eyes Separate:Up-Down",tbiUpDownMetrics);
		testMetrics.put("Head and Eyes Together:Up-Down",tbiUpDownMetrics);
		testMetrics.put("Walking with Head Turns:Up-Down",tbiUpDownMetrics);		
	}


	/**
	 * Returns a list of metric definitions with all the common metrics and adds them to the master list.
	 */
	static List<MetricDefinitionOld> registerCommonMetrics() {
		// The returned list is also appended to the master list.
		List<MetricDefinitionOld> gmd = new ArrayList<MetricDefinitionOld>();
		MetricDefinitionOld.MetricGroup group;
		
		group = MetricDefinitionOld.MetricGroup.COMMON;
		
		// metricDefinitions must already be non-null, so this is only callable from
		// registerMetrics after the master list is created.
		metricDefinitions.addAll(gmd);
		
		return gmd;
	}
	
	
	
}
