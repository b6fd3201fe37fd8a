/*
 * Lets other entities be filtered by a linked Site. SiteObjectCriterion carries the chosen Site as
 * its value and is registered under the TruncatedObjectCriterion and Site keys, and
 * SiteObjectSearchable offers that criterion for an owning entity class.
 * StudyMembershipSearchables builds the searchable with StudyMembership.class, and the nested Site
 * handler in StudyMembershipCriterionHandler maps a membership to its site for matching.
 */
package com.zalrito.mobilitylab.cs.search.site;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Site;

public class SiteObjectCriterionPack {
	@TypeSerialization("site")
	@Registration({ TruncatedObjectCriterion.class, Site.class })
	public static class SiteObjectCriterion extends
			TruncatedObjectCriterion<Site> {
		@Override
		public Class<Site> getObjectClass() {
			return Site.class;
		}

		public SiteObjectCriterion() {
		}

		public SiteObjectCriterion(Site site) {
			this.setValue(site);
		}
	}

	public static class SiteObjectSearchable
			extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<SiteObjectCriterion> {
		/**
		 * The first argument is not a fixed label: it is the simple name of fromObjectClass after
		 * CommonUtils.deInfix, so it changes with the owning entity.
		 */
		public SiteObjectSearchable(Class fromObjectClass) {
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					SiteObjectCriterion.class);
		}
	}
}
