/*
 * Lists the criteria a user can add to a TrialAnnotation search: free text and a linked Trial.
 */
package com.zalrito.mobilitylab.cs.search.trialannotation;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;

import java.util.ArrayList;
import java.util.List;

public class TrialAnnotationSearchables extends FlatSearchable.HasSearchables<TrialAnnotation> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> result = new ArrayList<>();
		result.add(new TrialAnnotationTextCriterionPack.TrialAnnotationTextCriterionSearchable());
		// Fully qualified because the simple name would resolve to this package's own
		// TrialObjectCriterionPack.
		result.add(new com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectSearchable(TrialAnnotation.class));
		// A null comparator sorts by the elements' natural order, not by insertion order.
		result.sort(null);
		return result;
	}
}
