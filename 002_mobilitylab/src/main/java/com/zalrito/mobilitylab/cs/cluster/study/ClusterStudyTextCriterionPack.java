/*
 * Groups the text search pieces for cluster studies. The searchable offers a text criterion. The
 * handler is bound to ClusterStudySearchDefinition through its base class and decides whether a
 * study matches the entered text.
 */
package com.zalrito.mobilitylab.cs.cluster.study;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.cluster.ClusterStudy;

public class ClusterStudyTextCriterionPack {
	public static class ClusterStudyTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public ClusterStudyTextCriterionSearchable() {
			super("");
		}
	}

	public static class ClusterStudyTextCriterionHandler
			extends ClusterStudyCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterStudy> {
		@Override
		public boolean test(ClusterStudy o, String test) {
			// Only the study's name and instance name are passed to
			// SearchUtils.containsIgnoreCase, with the query text given first.
			return SearchUtils.containsIgnoreCase(test, o.getName(),
					o.getInstanceName());
		}
	}
}
