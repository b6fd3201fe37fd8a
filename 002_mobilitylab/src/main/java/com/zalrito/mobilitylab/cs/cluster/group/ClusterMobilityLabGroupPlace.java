/*
 * Defines the navigation place for cluster mobility lab group listings. It builds a group search
 * definition on demand and reports the group model class. The nested tokenizer pairs that same
 * model class with the prefix used in place tokens, so a token can be turned back into this place
 * and its search.
 */
package com.zalrito.mobilitylab.cs.cluster.group;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterMobilityLabGroup;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;

public class ClusterMobilityLabGroupPlace
			extends ClusterPlace<ClusterMobilityLabGroupSearchDefinition> {
	/**
	 * Returns a new definition on each call, and its constructor runs init().
	 */
	@Override
	protected ClusterMobilityLabGroupSearchDefinition
		createSearchDefinition() {
		return new ClusterMobilityLabGroupSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterMobilityLabGroup.class;
	}

	public static class ClusterMobilityLabGroupPlaceTokenizer
				extends BindablePlaceTokenizer<ClusterMobilityLabGroup,
				ClusterMobilityLabGroupSearchDefinition, ClusterMobilityLabGroupPlace> {
		@Override
		public Class<ClusterMobilityLabGroup> getModelClass() {
			return ClusterMobilityLabGroup.class;
		}

		/**
		 * Differs from the device and instance prefixes, so tokens for the three places stay
		 * apart.
		 */
		@Override
		public String getPrefix() {
			return "clustermobilitylabgroup";
		}
	}
}
