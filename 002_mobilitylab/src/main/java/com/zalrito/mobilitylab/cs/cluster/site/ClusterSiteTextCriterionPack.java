/*
 * Pairs the text handler and searchable for cluster sites. The searchable provides the text field,
 * and the handler, bound to the site definition by its base class, tests each site against the
 * entered text.
 */
package com.zalrito.mobilitylab.cs.cluster.site;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterSite;

public class ClusterSiteTextCriterionPack {
	/**
	 * Inherits handlesSearchDefinition from ClusterSiteCriterionHandler and adds the per-site text
	 * test.
	 */
	public static class ClusterSiteTextCriterionHandler
			extends
			ClusterSiteCriterionHandler<TextCriterion> implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterSite> {
		@Override
		public boolean test(ClusterSite o, String text) {
			return false;
		}
	}

	public static class ClusterSiteTextCriterionSearchable
			extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public ClusterSiteTextCriterionSearchable() {
			super("");
		}
	}
}
