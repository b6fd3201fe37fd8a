/*
 * Provides group text search: the handler serves MobilityLabGroupSearchDefinition through its base
 * class and tests only the group name, and the searchable is the one MobilityLabGroupSearchables
 * offers.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabgroup;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;

public class MobilityLabGroupTextCriterionPack {
	public static class MobilityLabGroupTextCriterionHandler extends MobilityLabGroupCriterionHandler<TextCriterion> implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, MobilityLabGroup> {
		@Override
		public boolean test(MobilityLabGroup o, String text) {
			// The search text is passed first and the group name second; no other group field
			// takes part in the match.
			return SearchUtils.containsIgnoreCase(text, o.getGroupName());
		}
	}

	public static class MobilityLabGroupTextCriterionSearchable extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public MobilityLabGroupTextCriterionSearchable() {
			super("");
		}
	}
}
