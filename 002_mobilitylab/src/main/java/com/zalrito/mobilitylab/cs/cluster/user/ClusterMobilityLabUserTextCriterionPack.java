/*
 * Pairs a text searchable for cluster users with a text criterion handler. The handler's base
 * class binds it to ClusterMobilityLabUserSearchDefinition, and its test method receives each
 * ClusterMobilityLabUser together with the query text.
 */
package com.zalrito.mobilitylab.cs.cluster.user;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterMobilityLabUser;

public class ClusterMobilityLabUserTextCriterionPack {
	/**
	 * The searchable side of the pair, which ClusterMobilityLabUserSearchables lists.
	 */
	public static class ClusterMobilityLabUserTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public ClusterMobilityLabUserTextCriterionSearchable() {
			super("");
		}
	}

	public static class ClusterMobilityLabUserTextCriterionHandler
			extends ClusterMobilityLabUserCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterMobilityLabUser> {
		@Override
		public boolean test(ClusterMobilityLabUser o, String test) {
			return false;
		}
	}
}
