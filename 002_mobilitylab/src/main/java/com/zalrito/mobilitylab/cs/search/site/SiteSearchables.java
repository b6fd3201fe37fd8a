/*
 * Lists the search fields offered for Site: only the text criterion searchable, whose matching
 * lives in SiteTextCriterionPack.
 */
package com.zalrito.mobilitylab.cs.search.site;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.Site;

import java.util.ArrayList;
import java.util.List;

public class SiteSearchables extends FlatSearchable.HasSearchables<Site> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> results = new ArrayList<>();
		results.add(new SiteTextCriterionPack.SiteTextCriterionSearchable());
		// Natural-order sort; with one element nothing moves.
		results.sort(null);
		return results;
	}
}
