/*
 * Builds the list of searchables for cluster user search, which holds one text searchable.
 */
package com.zalrito.mobilitylab.cs.cluster.user;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import java.util.ArrayList;
import java.util.List;

public class ClusterMobilityLabUserSearchables {
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
		searchables.add(new ClusterMobilityLabUserTextCriterionPack.ClusterMobilityLabUserTextCriterionSearchable());
		// A null comparator means natural ordering, so any entries added later must be Comparable.
		searchables.sort(null);
		return searchables;
	};
}
