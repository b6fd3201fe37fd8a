/*
 * General free-text filter for trials. The handler passes the typed text, ignoring case, together
 * with several trial fields to SearchUtils.containsIgnoreCase. The searchable registers the filter
 * with an empty label.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialTextCriterionPack {
	public static class TrialTextCriterionHandler
			extends TrialCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, Trial> {
		@Override
		public boolean test(Trial o, String text) {
			// A null user, subject or date becomes an empty string, so none of these lookups
			// dereferences null. The date is matched as the decimal digits of getTime(), not as
			// formatted text.
			return SearchUtils.containsIgnoreCase(text,
					o.getConditionDisplayName(), o.getTestDisplayName(),
					o.getMobilityLabUser() == null ? ""
							: o.getMobilityLabUser().getEmail(),
					o.getStudySubject() == null ? ""
							: o.getStudySubject().getPublicID(),
					o.getDate() == null ? ""
							: String.valueOf(o.getDate().getTime()),
					o.getLog());
		}
	}

	public static class TrialTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public TrialTextCriterionSearchable() {
			super("");
		}
	}
}
