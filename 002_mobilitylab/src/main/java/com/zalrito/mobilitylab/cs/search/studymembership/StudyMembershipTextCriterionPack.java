/*
 * Provides free-text search over StudyMembership, matched only on the linked user's email.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;

public class StudyMembershipTextCriterionPack {
	public static class StudyMembershipTextCriterionSearchable extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public StudyMembershipTextCriterionSearchable() {
			super("");
		}
	}

	public static class StudyMembershipTextCriterionHandler extends
			StudyMembershipCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, StudyMembership> {
		@Override
		public boolean test(StudyMembership t, String value) {
			// A membership without a user is tested against an empty string instead, so getEmail
			// is never called on null. Site, study, role and subject take no part in text
			// matching.
			return SearchUtils.containsIgnoreCase(value,
					t.getMobilityLabUser() == null ? ""
							: t.getMobilityLabUser().getEmail());
		}
	}
}
