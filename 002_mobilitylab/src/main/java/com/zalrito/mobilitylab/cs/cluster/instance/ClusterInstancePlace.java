/*
 * Defines the navigation place for cluster instance listings. It builds an instance search
 * definition on demand and reports the instance model class. The nested tokenizer pairs that same
 * model class with the prefix used in place tokens.
 */
package com.zalrito.mobilitylab.cs.cluster.instance;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterInstance;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;

public class ClusterInstancePlace extends ClusterPlace<ClusterInstanceSearchDefinition> {
	/**
	 * Returns a new definition on each call, and its constructor runs init().
	 */
	@Override
	protected ClusterInstanceSearchDefinition
		createSearchDefinition() {
		return new ClusterInstanceSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterInstance.class;
	}

	public static class ClusterInstancePlaceTokenizer extends
			BindablePlaceTokenizer<ClusterInstance, ClusterInstanceSearchDefinition, ClusterInstancePlace> {
		@Override
		public Class<ClusterInstance> getModelClass() {
			return ClusterInstance.class;
		}

		/**
		 * Differs from the device and group prefixes, so tokens for the three places stay apart.
		 */
		@Override
		public String getPrefix() {
			return "clusterinstance";
		}
	}
}
