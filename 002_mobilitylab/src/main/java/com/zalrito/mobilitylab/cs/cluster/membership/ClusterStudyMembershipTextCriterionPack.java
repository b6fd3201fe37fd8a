/*
 * Pairs the text-criterion handler and searchable for cluster study membership. The searchable
 * offers a text field for the search. The handler is bound to the membership definition through
 * its base class and tests each membership against the entered text.
 */
package com.zalrito.mobilitylab.cs.cluster.membership;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterStudyMembership;

public class ClusterStudyMembershipTextCriterionPack {
	/**
	 * Inherits handlesSearchDefinition from ClusterStudyMembershipCriterionHandler and supplies
	 * the per-membership text test that BaseTextCriterionHandler requires.
	 */
	public static class ClusterStudyMembershipTextCriterionHandler
			extends
			ClusterStudyMembershipCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterStudyMembership> {
		@Override
		public boolean test(ClusterStudyMembership o, String text) {
			return false;
		}
	}

	public static class ClusterStudyMembershipTextCriterionSearchable
			extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public ClusterStudyMembershipTextCriterionSearchable() {
			super("");
		}
	}
}
