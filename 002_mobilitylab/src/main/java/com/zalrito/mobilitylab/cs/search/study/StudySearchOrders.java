/*
 * Orders Study search results by id: apply maps a study to its id, a Long key for comparing
 * studies.
 */
package com.zalrito.mobilitylab.cs.search.study;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.Study;

public class StudySearchOrders {
	public static class StudyIdOrder extends
			SearchOrder<Study, Long> {
		@Override
		public Long apply(Study t) {
			return t.getId();
		}
	}
}
