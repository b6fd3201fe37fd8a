/*
 * Place for browsing ClusterMobilityLabUser records, built on ClusterPlace with
 * ClusterMobilityLabUserSearchDefinition as its search type. The nested tokenizer pairs that model
 * and definition with the "clustermobilitylabuser" prefix.
 */
package com.zalrito.mobilitylab.cs.cluster.user;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterMobilityLabUser;
import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;

public class ClusterMobilityLabUserPlace extends
		ClusterPlace<ClusterMobilityLabUserSearchDefinition> {
	@Override
	protected ClusterMobilityLabUserSearchDefinition createSearchDefinition() {
		return new ClusterMobilityLabUserSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterMobilityLabUser.class;
	}

	public static class ClusterMobilityLabUserPlaceTokenizer extends
			BindablePlaceTokenizer<ClusterMobilityLabUser, ClusterMobilityLabUserSearchDefinition, ClusterMobilityLabUserPlace> {
		@Override
		public Class<ClusterMobilityLabUser> getModelClass() {
			return ClusterMobilityLabUser.class;
		}

		@Override
		public String getPrefix() {
			return "clustermobilitylabuser";
		}
	}
}
