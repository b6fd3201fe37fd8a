/*
 * Supplies an ordering for device log message searches that sorts by entity id.
 */
package com.zalrito.mobilitylab.cs.search.devicelogmessage;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;

public class DeviceLogMessageSearchOrders {
	public static class DeviceLogMessageIdOrder
			extends SearchOrder<DeviceLogMessage, Long> {
		/**
		 * Returns the message id as the Long key compared when results are ordered.
		 */
		@Override
		public Long apply(DeviceLogMessage t) {
			return t.getId();
		}
	}
}
