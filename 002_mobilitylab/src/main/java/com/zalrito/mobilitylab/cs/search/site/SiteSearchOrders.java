/*
 * Orders Site search results by id: apply maps a site to its id, a Long key for comparing sites.
 */
package com.zalrito.mobilitylab.cs.search.site;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.Site;

public class SiteSearchOrders {
	public static class SiteIdOrder extends
			SearchOrder<Site, Long> {
		@Override
		public Long apply(Site t) {
			return t.getId();
		}
	}
}
