/*
 * Suggestion results for an omni search box, built on GWT's SuggestOracle response and suggestion
 * types. Each OmniSuggestion carries a URL, two lines of SafeHtml and a category, set through
 * chained setters. The response can then be cut down to a fixed number of suggestions per
 * category.
 */
package com.zalrito.mobilitylab.cs.remote.mx.module.nav.omni;

import cc.alcina.framework.common.client.util.AlcinaCollectors;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.place.BasePlace;
import cc.alcina.framework.gwt.client.place.OmniPlace;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.annotations.IsSafeHtml;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OmniResponse extends SuggestOracle.Response implements Serializable {

	public enum OmniCategory {
		PLACE;

		public String toDisplayString() {
			return CommonUtils.titleCase(toString());
		}
	}

	/**
	 * Starting with an empty mutable list means getSuggestions is never null on a fresh response,
	 * and trimToPerCategory can remove from it.
	 */
	public OmniResponse() {
		setSuggestions(new ArrayList<>());
	}

	@Override
	public Collection<OmniSuggestion> getSuggestions() {
		// This unchecked cast holds only while every suggestion added is an OmniSuggestion.
		return (Collection<OmniSuggestion>) super.getSuggestions();
	}

	/**
	 * Groups suggestions by category, then removes every entry past the first numberPerCategory of
	 * each group. For example, five PLACE suggestions with a limit of 3 lose the entries at group
	 * positions 3 and 4.
	 */
	public void trimToPerCategory(int numberPerCategory) {
		Collection<OmniSuggestion> suggestions = getSuggestions();
		// The multimap is a separate collection built before any removal, so removing from
		// suggestions does not disturb the loop over its groups.
		suggestions.stream().collect(AlcinaCollectors.toKeyMultimap(OmniSuggestion::getCategory))
				.entrySet().forEach(e -> {
					List<OmniSuggestion> values = e.getValue();
					// Math.max clamps a negative limit to 0, which removes every suggestion in
					// each group.
					for (int idx = Math.max(0, numberPerCategory); idx < values.size(); idx++) {
						suggestions.remove(values.get(idx));
					}
				});
	}

	public static class OmniSuggestion implements SuggestOracle.Suggestion, IsSerializable {
		@IsSafeHtml
		private String displayString;

		private String replacementString;

		public String url;

		public SafeHtml line1Html;

		public SafeHtml line2Html;

		public OmniCategory category;

		public OmniSuggestion() {
		}

		/**
		 * Sets no category or replacementString, which stay null until they are set.
		 */
		public OmniSuggestion(OmniPlace place) {
			displayString = place.getOmniString();
			// The place must also be a BasePlace, otherwise this cast throws ClassCastException.
			url = ((BasePlace) place).toAbsoluteHrefString();
			// The first line is the display string escaped as plain text.
			line1Html = SafeHtmlUtils.fromString(displayString);
		}

		public OmniSuggestion category(OmniCategory category) {
			this.category = category;
			return this;
		}

		public OmniCategory getCategory() {
			return category;
		}

		@IsSafeHtml
		public String getDisplayString() {
			return displayString;
		}

		public String getReplacementString() {
			return replacementString;
		}

		public OmniSuggestion line1Html(SafeHtml line1Html) {
			this.line1Html = line1Html;
			return this;
		}

		public OmniSuggestion line2Html(SafeHtml line2Html) {
			this.line2Html = line2Html;
			return this;
		}

		@Override
		public String toString() {
			return Ax.format("%s\n%s\n", line1Html, line2Html);
		}

		public OmniSuggestion url(String url) {
			this.url = url;
			return this;
		}
	}
}
