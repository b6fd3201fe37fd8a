/*
 * Sets up the navigable place for cluster study roles. It creates a role search definition on
 * demand and declares ClusterStudyRole as its model. The nested tokenizer turns the place into
 * history tokens and back under its own prefix.
 */
package com.zalrito.mobilitylab.cs.cluster.role;

import cc.alcina.framework.gwt.client.place.BindablePlaceTokenizer;

import com.zalrito.mobilitylab.cs.cluster.ClusterModel;
import com.zalrito.mobilitylab.cs.cluster.ClusterPlace;
import com.zalrito.mobilitylab.cs.cluster.ClusterStudyRole;

public class ClusterStudyRolePlace
		extends
		ClusterPlace<ClusterStudyRoleSearchDefinition> {
	@Override
	protected ClusterStudyRoleSearchDefinition createSearchDefinition() {
		return new ClusterStudyRoleSearchDefinition();
	}

	@Override
	public Class<? extends ClusterModel> modelClass() {
		return ClusterStudyRole.class;
	}

	public static class ClusterStudyRolePlaceTokenizer
			extends
			BindablePlaceTokenizer<ClusterStudyRole, ClusterStudyRoleSearchDefinition, ClusterStudyRolePlace> {
		public Class<ClusterStudyRole> getModelClass() {
			return ClusterStudyRole.class;
		}

		/**
		 * Token prefix for role places, distinct from the membership and site prefixes.
		 */
		public String getPrefix() {
			return "clusterstudyrole";
		}
	}
}
