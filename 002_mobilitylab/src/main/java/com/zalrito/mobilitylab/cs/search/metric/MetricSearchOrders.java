/*
 * Supplies a search order for metrics that uses each entity's getId value as the key, so results
 * rank by id.
 */
package com.zalrito.mobilitylab.cs.search.metric;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.Metric;

public class MetricSearchOrders {
	public static class MetricIdOrder extends SearchOrder<Metric, Long> {
		@Override
		public Long apply(Metric t) {
			return t.getId();
		}
	}
}
