/*
 * Orders StudyMembership search results by id: apply maps a membership to its id, a Long key for
 * comparing memberships.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;

public class StudyMembershipSearchOrders {
	public static class StudyMembershipIdOrder extends
			SearchOrder<StudyMembership, Long> {
		@Override
		public Long apply(StudyMembership t) {
			return t.getId();
		}
	}
}
