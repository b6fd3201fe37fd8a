/*
 * Builds the list of searchable criteria offered for cluster studies, which holds one text
 * searchable.
 */
package com.zalrito.mobilitylab.cs.cluster.study;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.cluster.ClusterStudy;

import java.util.ArrayList;
import java.util.List;

public class ClusterStudySearchables
		extends FlatSearchable.HasSearchables<ClusterStudy> {
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
		searchables.add(new ClusterStudyTextCriterionPack.ClusterStudyTextCriterionSearchable());
		// A null comparator sorts by natural order, so any searchable added later must be
		// Comparable with the others.
		searchables.sort(null);
		return searchables;
	};
}
