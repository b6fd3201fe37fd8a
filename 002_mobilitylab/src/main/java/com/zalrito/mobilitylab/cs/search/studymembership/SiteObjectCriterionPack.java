/*
 * Lets a study-membership search filter by a site criterion: the nested handler accepts the site
 * criterion class, maps each StudyMembership to its Site through getSite, and builds the filter
 * with the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;

import java.util.function.Function;

/**
 * Contains BaseTruncatedObjectCriterionHandler for SiteCriteria
 */
public class SiteObjectCriterionPack {
	/**
	 * Criterion names are fully qualified because this outer class has the same simple name,
	 * SiteObjectCriterionPack, as the criterion's outer class.
	 */
	public static class SiteCriterionHandler
			extends StudyMembershipCriterionHandler<com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack.SiteObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, Site> {
		@Override
		public DomainFilter getFilter(com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack.SiteObjectCriterion sc) {
			return getFilter0(sc);
		}

		public Function<StudyMembership, Site> getLinkedObjectMapper() {
			return o -> o.getSite();
		}

		public Class<com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack.SiteObjectCriterion> handlesSearchCriterion() {
			return com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack.SiteObjectCriterion.class;
		}
	}
}
