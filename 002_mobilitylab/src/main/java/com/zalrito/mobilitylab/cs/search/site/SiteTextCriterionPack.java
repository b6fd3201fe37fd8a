/*
 * Provides free-text search over Site: the searchable offers a text criterion and the handler
 * tests a site against its value.
 */
package com.zalrito.mobilitylab.cs.search.site;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.Site;

public class SiteTextCriterionPack {
	public static class SiteTextCriterionSearchable extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public SiteTextCriterionSearchable() {
			super("");
		}
	}

	public static class SiteTextCriterionHandler extends
			SiteCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, Site> {
		@Override
		public boolean test(Site t, String value) {
			// Passes the typed value with the site's name and notes to
			// SearchUtils.containsIgnoreCase; no other site field takes part in the test.
			return SearchUtils.containsIgnoreCase(value, t.getName(),
					t.getNotes());
		}
	}
}
