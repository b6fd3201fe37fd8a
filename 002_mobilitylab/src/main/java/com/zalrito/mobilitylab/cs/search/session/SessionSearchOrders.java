/*
 * Provides an ID-based sort key for sessions, mapping each session to its Long id.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.Session;

public class SessionSearchOrders {
	public static class SessionIdOrder
			extends SearchOrder<Session, Long> {
		@Override
		public Long apply(Session t) {
			return t.getId();
		}
	}
}
