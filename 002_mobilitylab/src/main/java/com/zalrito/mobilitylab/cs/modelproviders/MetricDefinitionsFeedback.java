/*
 * Builds the feedback group's set of derived metric definitions and registers them in a
 * caller-supplied list. A single static method constructs each MetricDefinition in a fixed order
 * in a local list, appends that whole list to the shared registry list, and returns the local
 * list. The entries fall into per-target metrics, their matching percentage metrics, and a block
 * of time-on metrics measured in seconds. The class keeps no state, so each call builds new
 * definition objects.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.common.util.client.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricGroup;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class registers metrics associated with Feedback
 */
public class MetricDefinitionsFeedback
{
	/**
	 * Mutates its argument and returns only what it added, so a caller gets both the full registry
	 * and the feedback subset from one call. A null argument fails at the addAll step, after all
	 * definitions have been built. Calling it twice on the same list appends a second set of
	 * equal-looking definitions, because nothing here checks for duplicates.
	 */
	static List<MetricDefinition> registerFeedbackMetrics(
			List<MetricDefinition> metricDefinitions)
	{
		// Collecting into a separate list first means the returned value holds only feedback
		// metrics, not whatever the registry already contained.
		List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
		// 1. Double Support Percent
		MetricGroup group = MetricGroup.FEEDBACK;
		// Entries come in pairs: a per-target metric with MANY cardinality, an empty description
		// string and false as the boolean argument, followed by its percentage counterpart with
		// ONE cardinality, unit "%" and true. For example, "BFDSTR" pairs with "BFDSTRP".
		gmd.add(new MetricDefinition(MetricType.UNILATERAL,
				MetricDefinition.DERIVED,
				MetricCardinality.MANY, group, 2, "Double Support/Target",
				"BFDSTR",
				Messages
						.getString("MetricDefinition.886"),
				"%GCT", MetricRange.POSITIVE, "",
				false, null, null, null));
		// 2. Double Support Percent Percentage
		gmd.add(new MetricDefinition(MetricType.BILATERAL,
				MetricDefinition.DERIVED,
				MetricCardinality.ONE, group, 2, "Double Support/Target Percentage",
				"BFDSTRP", Messages
						.getString("MetricDefinition.890"),
				"%", MetricRange.POSITIVE,
				"", true, null, null, null));
		// Same pairing for step duration: the per-target entry is in seconds, and its percentage
		// partner follows directly after it.
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.MANY, group,
				2, "Step Duration/Target", "BFSDTR",
				Messages
						.getString("MetricDefinition.904"),
				"s", MetricRange.POSITIVE,
				"", false, null, null, null));
		gmd.add(new MetricDefinition(MetricType.BILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.ONE, group, 2,
				"Step Duration/Target Percentage", "BFSDTRP", Messages
						.getString("MetricDefinition.908"),
				"%", MetricRange.POSITIVE,
				"", true, null, null, null));
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.MANY, group,
				2, "Stride Length/Target", "BFSLTR",
				Messages
						.getString("MetricDefinition.912"),
				"m", MetricRange.POSITIVE,
				"", false, null, null, null));
		gmd.add(new MetricDefinition(MetricType.BILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.ONE, group, 2,
				"Stride Length/Target Percentage", "BFDLTRP", Messages
						.getString("MetricDefinition.916"),
						"%", MetricRange.POSITIVE,
				"", true, null, null, null));
		// Elevation pair: the per-target unit is "cm", and the display name for each entry is
		// looked up with Messages.getString under its own key.
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.MANY, group,
				2, "Elevation at Midswing/Target", "BFEMTR",
				Messages
						.getString("MetricDefinition.920"),
				"cm", MetricRange.POSITIVE,
				"", false, null, null, null));
		gmd.add(new MetricDefinition(MetricType.BILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.ONE, group, 2,
				"Elevation at Midswing/Target Percentage", "BFRMTRP", Messages
						.getString("MetricDefinition.924"),
				"%", MetricRange.POSITIVE,
				"", true, null, null, null));
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.MANY, group,
				2, "Pitch at Initial Contact/Target", "BFPICTR",
				Messages
						.getString("MetricDefinition.928"),
						"degrees", MetricRange.POSITIVE,
				"", false, null, null, null));
		gmd.add(new MetricDefinition(MetricType.BILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.ONE, group, 2,
				"Pitch at Initial Contact/Target Percentage", "BFPICTRP",
				Messages.getString("MetricDefinition.932"), "%",
				MetricRange.POSITIVE, "", true, null, null, null));
		
		// Range-of-motion pair, with the per-target entry in degrees like the pitch pair above it.
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.MANY, group,
				2, "Range of Motion/Target", "BFROMTR",
				Messages
						.getString("MetricDefinition.952"),
				"degrees", MetricRange.POSITIVE,
				"", false, null, null, null));
		
		gmd.add(new MetricDefinition(MetricType.BILATERAL, MetricDefinition.DERIVED,
				MetricCardinality.ONE, group, 2,
				"Range of Motion/Target Percentage", "BFROMTRP", Messages
						.getString("MetricDefinition.956"),
						"%", MetricRange.POSITIVE,
				"", true, null, null, null));

		// Written one argument per line, which shows the constructor's positional order: type,
		// derivation kind, cardinality, group, the number 2, label, code, display name, unit,
		// range, description, boolean, then three nulls.
		gmd.add(new MetricDefinition(
				MetricType.UNILATERAL, 
				MetricDefinition.DERIVED,
				MetricCardinality.MANY, 
				group,
				2, 
				"Coronal Range of Motion/Target",
				"BFCROMTR",
				Messages.getString("MetricDefinition.960"),
				"degrees", 
				MetricRange.POSITIVE,
				"", 
				false, 
				null, 
				null, 
				null));

		gmd.add(new MetricDefinition(
				MetricType.UNILATERAL, 
				MetricDefinition.DERIVED, 
				MetricCardinality.ONE, 
				group,
				2,
				"Coronal Range of Motion/Target Percentage",
				"BFCROMTRP", 
				Messages.getString("MetricDefinition.964"),
				"%",
				MetricRange.POSITIVE, 
				"", 
				true, 
				null, 
				null, 
				null));

		
		// The time-on block differs from the pairs above: every entry is UNILATERAL with ONE
		// cardinality and true as the boolean, uses unit "s", and takes its description text from
		// Messages rather than passing an empty string.
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED, MetricCardinality.ONE, group,
				2, "Double Support/Time On", "BFDST", Messages.getString("MetricDefinition.DoubleSupportTimeOnName"),
				"s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.DoubleSupportTimeOnDesc"), true, null, null, null));

		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED, MetricCardinality.ONE, group,
				2, "Step Duration/Time On", "BFSDT", Messages.getString("MetricDefinition.StepDurationTimeOnName"),
				"s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.StepDurationTimeOnDesc"), true, null, null, null));

		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED, MetricCardinality.ONE, group,
				2, "Stride Length/Time On", "BFSLT", Messages.getString("MetricDefinition.StrideLengthTimeOnName"),
				"s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.StrideLengthTimeDesc"), true, null, null, null));

		gmd.add(new MetricDefinition(MetricType.UNILATERAL,
				MetricDefinition.DERIVED,
				MetricCardinality.ONE, group,
				2, "Elevation at Midswing/Time On", "BFEMT",
				Messages.getString("MetricDefinition.ElevationAtMidswingTimeOnName"),
				"s", MetricRange.POSITIVE, 
				Messages.getString("MetricDefinition.ElevationAtMidswingTimeOnDesc"),
				 true, null, null, null));
		
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED, MetricCardinality.ONE, group,
				2, "Pitch at Initial Contact/Time On", "BFRICT",Messages.getString("MetricDefinition.PitchAtToeOffTimeOnName"),
				"s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.PitchAtToeOffTimeOnDesc"),
				 true, null, null, null));
		
		gmd.add(new MetricDefinition(MetricType.UNILATERAL, MetricDefinition.DERIVED, MetricCardinality.ONE, group,
				2, "Range of Motion/Time On", "BFROMT", Messages.getString("MetricDefinition.ArmRomTimeOnName"),
				"s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.ArmRomTimeOnDesc"),
				 true, null, null, null));
		
		// Last definition; its position makes it the final element in both the returned list and
		// the appended section of the registry.
		gmd.add(new MetricDefinition(
				MetricType.UNILATERAL, 
				MetricDefinition.DERIVED, 
				MetricCardinality.ONE, 
				group,
				2, 
				"Coronal Range of Motion/Time On", 
				"BFCROMT", 
				Messages.getString("MetricDefinition.TrunkRomTimeOnName"),
				"s", 
				MetricRange.POSITIVE, 
				Messages.getString("MetricDefinition.TrunkRomTimeOnDesc"),
				true, 
				null, 
				null, 
				null));

		// ArrayList.addAll keeps insertion order, so the registry receives these definitions in
		// exactly the sequence built above, after any entries it already held.
		metricDefinitions.addAll(gmd);
		// The same objects that were appended are returned, so a change to one of them is visible
		// through both lists.
		return gmd;
	}

}
