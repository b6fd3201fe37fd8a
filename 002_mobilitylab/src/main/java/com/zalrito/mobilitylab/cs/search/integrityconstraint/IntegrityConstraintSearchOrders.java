/*
 * Supplies an id-based sort order for integrity constraint results, keying each constraint by its
 * Long id.
 */
package com.zalrito.mobilitylab.cs.search.integrityconstraint;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;

public class IntegrityConstraintSearchOrders {
	public static class IntegrityConstraintIdOrder
			extends SearchOrder<IntegrityConstraint, Long> {
		@Override
		public Long apply(IntegrityConstraint t) {
			return t.getId();
		}
	}
}
