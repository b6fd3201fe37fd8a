package com.zalrito.mobilitylab.cs.cluster.group;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class is used to create the search criterion packs for the
 * ClusterMobilityLabGroup class. Each field that contains data that might
 * be useful when searching can be added to the searchables list
 * as a new instance of the correct search criterion pack.
 * </p>
 */

public class ClusterMobilityLabGroupSearchables
{
     /**
      * sort(null) uses natural ordering, so every searchable added here must be Comparable to the
      * others. Otherwise sorting throws.
      */
     public List<FlatSearchable> createSearchables() {
          List<FlatSearchable> searchables = new ArrayList<>();
		  searchables.add(new
		  ClusterMobilityLabGroupTextCriterionPack.ClusterMobilityLabGroupTextCriterionSearchable());
          searchables.sort(null);
          return searchables;
     }
}
