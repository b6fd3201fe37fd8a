/*
 * Supplies an id-based sort order for log records, keying each record by its Long id.
 */
package com.zalrito.mobilitylab.cs.search.logrecord;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;

public class LogRecordSearchOrders {
	public static class LogRecordIdOrder extends SearchOrder<LogRecord, Long> {
		@Override
		public Long apply(LogRecord t) {
			return t.getId();
		}
	}
}
