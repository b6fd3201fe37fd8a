/*
 * Search order that sorts devices by entity id, returning that id as a Long key.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.Device;

public class DeviceSearchOrders {
	public static class DeviceIdOrder extends SearchOrder<Device, Long> {
		@Override
		public Long apply(Device t) {
			return t.getId();
		}
	}
}
