/*
 * Orders DeviceAllocationGroup search results by entity id.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

public class DeviceAllocationGroupSearchOrders {
    public static class DeviceAllocationGroupIdOrder extends SearchOrder<DeviceAllocationGroup, Long> {
        @Override
        public Long apply(DeviceAllocationGroup t) {
            // The key is the group's id, boxed to Long as the SearchOrder type argument requires.
            return t.getId();
        }
    }
}
