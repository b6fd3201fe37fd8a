/*
 * Builds the flat searchables available for cluster study role search, which holds a single text
 * criterion searchable.
 */
package com.zalrito.mobilitylab.cs.cluster.role;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import java.util.ArrayList;
import java.util.List;

public class ClusterStudyRoleSearchables {
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
		searchables
				.add(new ClusterStudyRoleTextCriterionPack.ClusterStudyRoleTextCriterionSearchable());
		// A null comparator means natural ordering, so every searchable added here must be
		// comparable with the others.
		searchables.sort(null);
		return searchables;
	}
}
