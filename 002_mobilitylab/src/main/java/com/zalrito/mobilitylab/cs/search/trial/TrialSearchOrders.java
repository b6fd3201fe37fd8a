/*
 * Orders trial search results by entity id, read from each trial through getId.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialSearchOrders {
	public static class TrialIdOrder extends SearchOrder<Trial, Long>{
		@Override
		public Long apply(Trial t) {
			return t.getId();
		}
	}
}
