/*
 * Builds the list of flat searchables offered for cluster study membership search, which holds one
 * text criterion searchable.
 */
package com.zalrito.mobilitylab.cs.cluster.membership;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import java.util.ArrayList;
import java.util.List;

public class ClusterStudyMembershipSearchables {
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
		searchables
				.add(new ClusterStudyMembershipTextCriterionPack.ClusterStudyMembershipTextCriterionSearchable());
		// A null comparator sorts by natural ordering, so any searchables added here must be
		// mutually comparable.
		searchables.sort(null);
		return searchables;
	}
}
