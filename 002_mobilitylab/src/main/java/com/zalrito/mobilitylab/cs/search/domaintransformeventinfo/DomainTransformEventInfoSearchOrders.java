/*
 * Supplies an ordering for DomainTransformEventInfo searches that sorts by each record's id.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;

public class DomainTransformEventInfoSearchOrders {
	public static class DomainTransformEventInfoIdOrder
			extends SearchOrder<DomainTransformEventInfo, Long> {
		/**
		 * Returns the record's id as the Long value compared when results are ordered.
		 */
		@Override
		public Long apply(DomainTransformEventInfo t) {
			return t.getId();
		}
	}
}
