/*
 * Supplies a search order for groups that uses each group's getId value as the key, so results
 * rank by id.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabgroup;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;

public class MobilityLabGroupSearchOrders {
	public static class MobilityLabGroupIdOrder extends SearchOrder<MobilityLabGroup, Long> {
		@Override
		public Long apply(MobilityLabGroup t) {
			return t.getId();
		}
	}
}
