/*
 * Sort key for device-allocation results. DeviceAllocationIdOrder returns each entity's id as a
 * Long, so results order by id.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;

public class DeviceAllocationSearchOrders {
	public static class DeviceAllocationIdOrder
			extends SearchOrder<DeviceAllocation, Long> {
		@Override
		public Long apply(DeviceAllocation t) {
			return t.getId();
		}
	}
}
