/*
 * Keeps a fixed table of legacy metric groups as enum constants, each carrying a path, a display
 * name, a hex display colour, the test names it applies to and zero or more sets of required
 * sensor labels. Many display names are fetched through Messages.getString while the enum class
 * initializes, so they are resolved once and then fixed. A static block then fills a map from path
 * to constant, and get looks groups up by that path. Because several constants share a path, the
 * map holds only the last of each shared path.
 */
package com.zalrito.mobilitylab.cs.models;

import com.zalrito.common.util.Messages;
import com.zalrito.common.util.ReservedLabels;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class MetricDefinitionOld {

	/**
	 * Legacy metric groups, each with its path, display name, display colour,
	 * the tests it applies to and the sets of sensors it requires.
	 */
	@JsonFormat(shape = JsonFormat.Shape.OBJECT)
	public enum MetricGroup {
		/**
		 * The empty path makes get("") return this constant. The zero-length sensor array means no
		 * sensor set is listed, and its one supported test is "All".
		 */
		COMMON("", "", "#479a44",
				new String[] {"All"},
				new ReservedLabels[0][]),

		GAIT_LOWER_BI("Gait/Lower Limb",Messages.getString("MetricDefinition.24"), "#00a38b",
				new String[] {"Walk", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.LEFT_FOOT, ReservedLabels.RIGHT_FOOT}}),

		GAIT_UPPER("Gait/Upper Limb",Messages.getString("MetricDefinition.29"), "#0a67b2",
				new String[] {"Walk", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.RIGHT_WRIST, ReservedLabels.LEFT_WRIST, ReservedLabels.RIGHT_FOOT, ReservedLabels.LEFT_FOOT}}),

		GAIT_TRUNK("Gait/Trunk",Messages.getString("MetricDefinition.36"), "#5e6fb4",
				new String[] {"Walk", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.STERNUM}}),

		GAIT_LUMBAR("Gait/Lumbar",Messages.getString("MetricDefinition.40"), "#8468ad",
				new String[] {"Walk", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		/**
		 * TURNING and TURNING_GAIT share the path "Turns" and the same colour. The static block
		 * puts TURNING first and TURNING_GAIT second, so get("Turns") returns TURNING_GAIT, and
		 * TURNING is reachable only as a constant.
		 */
		TURNING("Turns",Messages.getString("MetricDefinition.44"), "#b2235a",
				new String[] {"Walk", "TUG", "SAW", "360 Degree Turn"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		TURNING_GAIT("Turns",Messages.getString("MetricDefinition.10"), "#b2235a",
				new String[] {"Walk", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		STAND_TO_SIT("Stand to Sit",Messages.getString("MetricDefinition.52"), "#ec6868",
				new String[] {"Sit to Stand", "TUG"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		/**
		 * SIT_TO_STAND, PLACEMENT, TREMOR and the two planar knee constants use literal display
		 * names rather than Messages lookups.
		 */
		SIT_TO_STAND("Sit to Stand", "Sit to Stand", "#db8926",
				new String[] {"Sit to Stand", "TUG"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		APA("Anticipatory Postural Adjustment",Messages.getString("MetricDefinition.60"), "#e4af28",
				new String[] {"Walk", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.RIGHT_FOOT, ReservedLabels.LEFT_FOOT, ReservedLabels.LUMBAR}}),

		POSTURAL_SWAY_LUMBAR_ANGLES("Postural Sway/Lumbar Spine/Angles",Messages.getString("MetricDefinition.66"), "#e4af28",
				new String[] {"Sway", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		POSTURAL_SWAY_LUMBAR_ACC("Postural Sway/Lumbar Spine/Acc",Messages.getString("MetricDefinition.70"), "#e4af28",
				new String[] {"Sway", "SAW"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		/**
		 * PLACEMENT and TREMOR list one sensor set that is itself empty, so
		 * getRequiredSensors().length is 1 with an inner length of 0.
		 */
		PLACEMENT("Placement", "Sensor Placement", "#e4af28",
				new String[] {"Sensor Placement"},
				new ReservedLabels[][] {{}}),

		TREMOR("Tremor", "Tremor", "#e4af28",
				new String[] {"Tremor"},
				new ReservedLabels[][] {{}}),

		/**
		 * DIVING lists no sensor sets at all: the outer array has length 0, like COMMON, so
		 * reading requiredSensors[0] throws ArrayIndexOutOfBoundsException.
		 */
		DIVING("Dive",Messages.getString("MetricDefinition.74"), "#e4af28",
				new String[] {"Dive"},
				new ReservedLabels[][] {}),

		GYMNASTICS("Pommel Horse",Messages.getString("MetricDefinition.79"), "#e4af28",
				new String[] {"Pommel Horse"},
				new ReservedLabels[][] {{ReservedLabels.LUMBAR}}),

		/**
		 * The Gait/Joint groups apply only to the "MLK Walk" test. Neck and back each need one
		 * pair of adjacent body segments.
		 */
		GAIT_ROM_NECK("Gait/Joint/Neck",Messages.getString("MetricDefinition.84"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.FOREHEAD, ReservedLabels.STERNUM } }),

		GAIT_ROM_BACK("Gait/Joint/Back",Messages.getString("MetricDefinition.94"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.STERNUM, ReservedLabels.LUMBAR } }),

		/**
		 * Shoulder, elbow, wrist, hip, knee and ankle carry two sensor sets, a left-side pair and
		 * a right-side pair, e.g. STERNUM with LEFT_UPPER_ARM and STERNUM with RIGHT_UPPER_ARM.
		 */
		GAIT_ROM_SHOULDER("Gait/Joint/Shoulder",Messages.getString("MetricDefinition.104"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.STERNUM, ReservedLabels.LEFT_UPPER_ARM },
					{ ReservedLabels.STERNUM, ReservedLabels.RIGHT_UPPER_ARM } }),

		GAIT_ROM_ELBOW("Gait/Joint/Elbow",Messages.getString("MetricDefinition.109"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_UPPER_ARM, ReservedLabels.LEFT_WRIST },
					{ ReservedLabels.RIGHT_UPPER_ARM, ReservedLabels.RIGHT_WRIST } }),

		GAIT_ROM_WRIST("Gait/Joint/Wrist",Messages.getString("MetricDefinition.114"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_WRIST, ReservedLabels.LEFT_HAND },
					{ ReservedLabels.RIGHT_WRIST, ReservedLabels.RIGHT_HAND } }),

		GAIT_ROM_HIP("Gait/Joint/Hip",Messages.getString("MetricDefinition.119"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.LUMBAR, ReservedLabels.LEFT_UPPER_LEG },
					{ ReservedLabels.LUMBAR, ReservedLabels.RIGHT_UPPER_LEG } }),

		/**
		 * Here the path is the string returned by Messages.getString and the display name is the
		 * literal "Knee", so get matches this group only by that returned string.
		 */
		GAIT_ROM_KNEE(Messages.getString("MetricDefinition.123"), "Knee", "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_UPPER_LEG, ReservedLabels.LEFT_LOWER_LEG },
					{ ReservedLabels.RIGHT_UPPER_LEG, ReservedLabels.RIGHT_LOWER_LEG } }),

		GAIT_ROM_ANKLE("Gait/Joint/Ankle",Messages.getString("MetricDefinition.129"), "#479a44",
				new String[] { "MLK Walk" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_LOWER_LEG, ReservedLabels.LEFT_FOOT },
					{ ReservedLabels.RIGHT_LOWER_LEG, ReservedLabels.RIGHT_FOOT } }),

		/**
		 * FEEDBACK, TBI_SIDE_SIDE_FEEDBACK and TBI_UP_DOWN_FEEDBACK share the path "Feedback" and
		 * the same display-name message. The map keeps the last, so get("Feedback") returns
		 * TBI_UP_DOWN_FEEDBACK.
		 */
		FEEDBACK("Feedback",Messages.getString("MetricDefinition.882"), "#479a44", 
				new String[] {"Walk"}, 
				new ReservedLabels[][] {{ReservedLabels.LEFT_FOOT, ReservedLabels.RIGHT_FOOT, ReservedLabels.STERNUM}}), 

		/**
		 * Test names here take the form "exercise:direction". The side-side and up-down variants
		 * of the same four exercises are split across the two TBI feedback groups.
		 */
		TBI_SIDE_SIDE_FEEDBACK("Feedback",Messages.getString("MetricDefinition.882"), "#479a44", 
				new String[] {"Head and Eyes Separate:Side-Side", "Head and Eyes Together:Side-Side","Balance with Head Turns:Side-Side","Walking with Head Turns:Side-Side"},
				new ReservedLabels[][] {{ReservedLabels.FOREHEAD, ReservedLabels.LUMBAR, ReservedLabels.STERNUM}}), 

		TBI_UP_DOWN_FEEDBACK("Feedback",Messages.getString("MetricDefinition.882"), "#479a44", 
				new String[] {"Head and Eyes Separate:Up-Down", "Head and Eyes Together:Up-Down","Balance with Head Turns:Up-Down","Walking with Head Turns:Up-Down"},
				new ReservedLabels[][] {{ReservedLabels.FOREHEAD, ReservedLabels.LUMBAR, ReservedLabels.STERNUM}}), 

		TBI_GAIT_FEEDBACK("Gait Feedback", "Gait Feedback", "#479a44", 
				new String[] {"Walking with Head Turns:Up-Down", "Walking with Head Turns:Side-Side"},
				new ReservedLabels[][] {{ReservedLabels.LEFT_FOOT, ReservedLabels.RIGHT_FOOT}}), 

		/**
		 * The planar range-of-motion groups apply only to the "ROM" test. Unlike the Gait/Joint
		 * groups, they split left and right into separate constants with one sensor set each,
		 * under paths such as ".../Shoulder/Left".
		 */
		PLANAR_ROM_NECK("Measures/Range of Motion/Neck/Middle",Messages.getString("MetricDefinition.84"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.FOREHEAD, ReservedLabels.STERNUM } }),

		PLANAR_ROM_BACK("Measures/Range of Motion/Back/Middle",Messages.getString("MetricDefinition.94"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.STERNUM, ReservedLabels.LUMBAR } }),

		PLANAR_ROM_SHOULDER_LEFT("Measures/Range of Motion/Shoulder/Left",Messages.getString("MetricDefinition.104"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.STERNUM, ReservedLabels.LEFT_UPPER_ARM } }),

		PLANAR_ROM_SHOULDER_RIGHT("Measures/Range of Motion/Shoulder/Right",Messages.getString("MetricDefinition.104"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.STERNUM, ReservedLabels.RIGHT_UPPER_ARM } }),

		PLANAR_ROM_ELBOW_LEFT("Measures/Range of Motion/Elbow/Left",Messages.getString("MetricDefinition.109"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_UPPER_ARM, ReservedLabels.LEFT_WRIST } }),

		PLANAR_ROM_ELBOW_RIGHT("Measures/Range of Motion/Elbow/Right",Messages.getString("MetricDefinition.109"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.RIGHT_UPPER_ARM, ReservedLabels.RIGHT_WRIST } }),

		PLANAR_ROM_WRIST_LEFT("Measures/Range of Motion/Wrist/Left",Messages.getString("MetricDefinition.114"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_WRIST, ReservedLabels.LEFT_HAND } }),

		PLANAR_ROM_WRIST_RIGHT("Measures/Range of Motion/Wrist/Right",Messages.getString("MetricDefinition.114"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.RIGHT_WRIST, ReservedLabels.RIGHT_HAND } }),

		PLANAR_ROM_HIP_LEFT("Measures/Range of Motion/Hip/Left",Messages.getString("MetricDefinition.119"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.LUMBAR, ReservedLabels.LEFT_UPPER_LEG } }),

		PLANAR_ROM_HIP_RIGHT("Measures/Range of Motion/Hip/Right",Messages.getString("MetricDefinition.119"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.LUMBAR, ReservedLabels.RIGHT_UPPER_LEG } }),

		PLANAR_ROM_KNEE_LEFT("Measures/Range of Motion/Knee/Left", "Knee", "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_UPPER_LEG, ReservedLabels.LEFT_LOWER_LEG } }),

		PLANAR_ROM_KNEE_RIGHT("Measures/Range of Motion/Knee/Right", "Knee", "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.RIGHT_UPPER_LEG, ReservedLabels.RIGHT_LOWER_LEG } }),

		PLANAR_ROM_ANKLE_LEFT("Measures/Range of Motion/Ankle/Left",Messages.getString("MetricDefinition.129"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.LEFT_LOWER_LEG, ReservedLabels.LEFT_FOOT } }),

		PLANAR_ROM_ANKLE_RIGHT("Measures/Range of Motion/Ankle/Right",Messages.getString("MetricDefinition.129"), "#479a44",
				new String[] { "ROM" },
				new ReservedLabels[][] { { ReservedLabels.RIGHT_LOWER_LEG, ReservedLabels.RIGHT_FOOT } }),

		/**
		 * TBI_COMMON, TBI_UP_DOWN, TBI_SIDE_SIDE and TBI_ML_SWAY all share the path "mTBI", so
		 * get("mTBI") returns TBI_ML_SWAY, the last declared; the other three are reachable only
		 * as constants.
		 */
		TBI_COMMON("mTBI", "TBI", "#479a44", 
				new String[] {"Head and Eyes Separate:Up-Down", "Head and Eyes Together:Up-Down","Balance with Head Turns:Up-Down","Walking with Head Turns:Up-Down",
						"Head and Eyes Separate:Side-Side", "Head and Eyes Together:Side-Side","Balance with Head Turns:Side-Side","Walking with Head Turns:Side-Side"},
				new ReservedLabels[][] {{ReservedLabels.FOREHEAD, ReservedLabels.STERNUM}}),

		TBI_UP_DOWN("mTBI", "TBI Up/Down", "#479a44",
				new String[] {"Head and Eyes Separate:Up-Down", "Head and Eyes Together:Up-Down","Balance with Head Turns:Up-Down","Walking with Head Turns:Up-Down"},
				new ReservedLabels[][] { { ReservedLabels.FOREHEAD, ReservedLabels.STERNUM } }),

		TBI_SIDE_SIDE("mTBI", "TBI Side/Side", "#479a44",
				new String[] {"Head and Eyes Separate:Side-Side", "Head and Eyes Together:Side-Side","Balance with Head Turns:Side-Side","Walking with Head Turns:Side-Side"},
				new ReservedLabels[][] { { ReservedLabels.FOREHEAD, ReservedLabels.STERNUM } }),

		/**
		 * Covers all eight TBI test variants like TBI_COMMON, but needs LUMBAR with STERNUM
		 * instead of FOREHEAD with STERNUM.
		 */
		TBI_ML_SWAY("mTBI", Messages.getString("MetricDefinition.TBIUpDownGroupName"), "#479a44",
				new String[] {"Head and Eyes Separate:Up-Down", "Head and Eyes Together:Up-Down","Balance with Head Turns:Up-Down","Walking with Head Turns:Up-Down",
						"Head and Eyes Separate:Side-Side", "Head and Eyes Together:Side-Side","Balance with Head Turns:Side-Side","Walking with Head Turns:Side-Side"},
				new ReservedLabels[][] { { ReservedLabels.LUMBAR, ReservedLabels.STERNUM } });


		// groups keyed by path; a later group with the same path replaces an earlier one
		private static final Map<String, MetricGroup> lookup = new HashMap<String, MetricGroup>();

		/**
		 * Looks a group up by its path, not by its constant name: get("Gait/Trunk") gives
		 * GAIT_TRUNK, while get("GAIT_TRUNK") gives null. An unknown path or a null argument also
		 * gives null.
		 */
		public static MetricGroup get(String metricGroupEnumString) {
			return lookup.get(metricGroupEnumString);
		}

		static {
			// Runs after every constant is built, and must stay after the lookup declaration so
			// the map exists when it runs. Iterating values() in declaration order is what makes
			// the last constant with a shared path win.
			for (MetricGroup g : MetricGroup.values())
				lookup.put(g.getPath(), g);
		}


		private String path;
		private String displayName;
		private String displayColor;
		private String[] supportedTests;
		/**
		 * Each inner array is one sensor set. The outer length is 0 for COMMON and DIVING, 1 for
		 * most groups and 2 for the Gait/Joint groups from shoulder to ankle.
		 */
		private ReservedLabels[][] requiredSensors;

		/**
		 * Runs once per constant during class initialization and keeps the passed arrays as given,
		 * without copying.
		 */
		MetricGroup(String path,
				String displayName,
				String displayColor,
				String[] supportedTests,
				ReservedLabels[][] requiredSensors) {
			this.path = path;
			this.displayName = displayName;
			this.displayColor = displayColor;
			this.supportedTests = supportedTests;
			this.requiredSensors = requiredSensors;
		}

		public String getDisplayColor() {
			return displayColor;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getPath() {
			return path;
		}

		/**
		 * This and getSupportedTests return the arrays held by the constant itself, so every
		 * caller shares that one instance.
		 */
		public ReservedLabels[][] getRequiredSensors() {
			return requiredSensors;
		}

		public String[] getSupportedTests() {
			return supportedTests;
		}

	}
}
