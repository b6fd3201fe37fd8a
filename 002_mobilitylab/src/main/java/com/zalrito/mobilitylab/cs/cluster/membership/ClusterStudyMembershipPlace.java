/*
 * Sets up the navigable place for cluster study membership. It builds a fresh membership search
 * definition and names ClusterStudyMembership as its model. The nested tokenizer maps the place to
 * and from history tokens under a fixed prefix.
 */
package com.zalrito.mobilitylab.cs.cluster.membership;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;
import com.zalrito.mobilitylab.cs.cluster.ClusterStudyMembership;

public class ClusterStudyMembershipPlace
		extends
		ClusterPlace<ClusterStudyMembershipSearchDefinition> {
	@Override
	protected ClusterStudyMembershipSearchDefinition createSearchDefinition() {
		return new ClusterStudyMembershipSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterStudyMembership.class;
	}

	public static class ClusterStudyMembershipPlaceTokenizer
			extends
			BindablePlaceTokenizer<ClusterStudyMembership, ClusterStudyMembershipSearchDefinition, ClusterStudyMembershipPlace> {
		public Class<ClusterStudyMembership> getModelClass() {
			return ClusterStudyMembership.class;
		}

		/**
		 * Fixed token prefix for this place. It differs from the clusterstudyrole and clustersite
		 * prefixes used by the sibling tokenizers.
		 */
		public String getPrefix() {
			return "clusterstudymembership";
		}
	}
}
