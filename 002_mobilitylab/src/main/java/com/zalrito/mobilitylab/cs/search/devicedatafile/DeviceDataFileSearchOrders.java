/*
 * Supplies a search order for DeviceDataFile results that uses each file's id, from getId(), as
 * the sort key.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileSearchOrders {
	public static class DeviceDataFileIdOrder
			extends SearchOrder<DeviceDataFile, Long> {
		@Override
		public Long apply(DeviceDataFile t) {
			return t.getId();
		}
	}
}
