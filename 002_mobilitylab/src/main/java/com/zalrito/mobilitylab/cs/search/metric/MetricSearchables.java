/*
 * Builds the metric searchables: a text one and a trial-object one bound to Metric.class, the two
 * criterion kinds MetricSearchDefinition accepts.
 */
package com.zalrito.mobilitylab.cs.search.metric;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class MetricSearchables extends FlatSearchable.HasSearchables<Metric> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new MetricTextCriterionPack.MetricTextCriterionSearchable());
		searchables.add(new TrialObjectSearchable(Metric.class));
		// Sorting with a null comparator uses natural ordering, so the result does not depend on
		// insertion order.
		searchables.sort(null);
		return searchables;
	}
}
