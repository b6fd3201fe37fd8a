/*
 * Free-text search for sessions: the handler matches when the text occurs, ignoring case, in the
 * session's type or notes, or in the test display name of any of its trials.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.Session;

import java.util.stream.Collectors;

public class SessionTextCriterionPack {
	public static class SessionTextCriterionHandler
			extends SessionCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, Session> {
		@Override
		public boolean test(Session o, String text) {
			// Checked first, so the trials are only streamed when the type and notes do not match.
			if (SearchUtils.containsIgnoreCase(text, new String[] { o.getType(), o.getNotes() })) {
				return true;
			}
			// Trial display names are collected into a list before matching; getTrials is used
			// without a null check.
			if (SearchUtils.containsIgnoreCase(text, o.getTrials().stream().map(t -> t.getTestDisplayName())
					.collect(Collectors.toList()))) {
				return true;
			}
			return false;
		}
	}

	public static class SessionTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public SessionTextCriterionSearchable() {
			super("");
		}
	}
}
