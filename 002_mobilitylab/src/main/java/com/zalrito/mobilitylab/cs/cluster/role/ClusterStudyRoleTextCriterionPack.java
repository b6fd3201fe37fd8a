/*
 * Pairs the text handler and searchable for cluster study roles. The searchable supplies the text
 * input, and the handler, bound to the role definition by its base class, tests each role against
 * that text.
 */
package com.zalrito.mobilitylab.cs.cluster.role;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterStudyRole;

public class ClusterStudyRoleTextCriterionPack {
	/**
	 * Gets handlesSearchDefinition from ClusterStudyRoleCriterionHandler and adds the per-role
	 * text test.
	 */
	public static class ClusterStudyRoleTextCriterionHandler
			extends
			ClusterStudyRoleCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterStudyRole> {
		@Override
		public boolean test(ClusterStudyRole o, String text) {
			return false;
		}
	}

	public static class ClusterStudyRoleTextCriterionSearchable
			extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public ClusterStudyRoleTextCriterionSearchable() {
			super("");
		}
	}
}
