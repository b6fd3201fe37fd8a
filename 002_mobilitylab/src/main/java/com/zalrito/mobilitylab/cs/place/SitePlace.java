/*
 * Place and tokenizer for sites. It is annotated for the User Managers group rather than the
 * Auditors rule on MxEntityPlace, and it repeats the Bean marker. The place supplies
 * SiteSearchDefinition, and the tokenizer maps Site to the prefix site.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.search.site.SiteSearchDefinition;

@Permission(access = AccessLevel.GROUP, rule = "User Managers")
@Bean
public class SitePlace extends MxEntityPlace<SiteSearchDefinition> {
	@Override
	protected SiteSearchDefinition createSearchDefinition() {
		return new SiteSearchDefinition();
	}

	public static class SitePlaceTokenizer
			extends EntityPlaceTokenizer<Site, SiteSearchDefinition, SitePlace> {
		@Override
		public Class<Site> getModelClass() {
			return Site.class;
		}

		@Override
		public String getPrefix() {
			return "site";
		}
	}
}
