/*
 * Sort key for TrialAnnotation searches: apply returns the entity's id, so results order by id.
 */
package com.zalrito.mobilitylab.cs.search.trialannotation;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;

public class TrialAnnotationSearchOrders {
	public static class TrialAnnotationIdOrder
			extends SearchOrder<TrialAnnotation, Long> {
		@Override public Long apply(TrialAnnotation t) {
			return t.getId();
		}
	}
}
