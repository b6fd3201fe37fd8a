/*
 * Provides free-text search over Study: the searchable offers a text criterion and the handler
 * tests a study against its value using four of its fields.
 */
package com.zalrito.mobilitylab.cs.search.study;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.Study;

public class StudyTextCriterionPack {
	public static class StudyTextCriterionSearchable extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public StudyTextCriterionSearchable() {
			super("");
		}
	}

	public static class StudyTextCriterionHandler extends
			StudyCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, Study> {
		@Override
		public boolean test(Study t, String value) {
			// The phase goes through Ax.friendly to become a string before matching, while
			// description, guid and name are passed as their getters return them.
			return SearchUtils.containsIgnoreCase(value, t.getDescription(),
					t.getGuid(), t.getName(), Ax.friendly(t.getPhase()));
		}
	}
}
