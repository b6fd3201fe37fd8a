/*
 * Builds the flat searchables for cluster site search, which holds one text criterion searchable.
 */
package com.zalrito.mobilitylab.cs.cluster.site;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import java.util.ArrayList;
import java.util.List;

public class ClusterSiteSearchables {
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
		searchables.add(new ClusterSiteTextCriterionPack.ClusterSiteTextCriterionSearchable());
		// Sorting with a null comparator uses natural ordering, so searchables added here must be
		// mutually comparable.
		searchables.sort(null);
		return searchables;
	}
}
