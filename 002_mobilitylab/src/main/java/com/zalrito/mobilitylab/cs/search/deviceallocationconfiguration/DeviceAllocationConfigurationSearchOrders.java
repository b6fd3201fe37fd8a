/*
 * Sort key for configuration results. DeviceAllocationConfigurationIdOrder returns each entity's
 * id as a Long, so results order by id.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;

public class DeviceAllocationConfigurationSearchOrders {
	public static class DeviceAllocationConfigurationIdOrder
			extends SearchOrder<DeviceAllocationConfiguration, Long> {
		@Override
		public Long apply(DeviceAllocationConfiguration t) {
			return t.getId();
		}
	}
}
