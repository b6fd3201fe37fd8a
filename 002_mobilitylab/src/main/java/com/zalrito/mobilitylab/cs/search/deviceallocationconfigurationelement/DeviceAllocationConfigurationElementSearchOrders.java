/*
 * Orders DeviceAllocationConfigurationElement search results by entity id.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;

public class DeviceAllocationConfigurationElementSearchOrders {
    public static class DeviceAllocationConfigurationElementIdOrder extends SearchOrder<DeviceAllocationConfigurationElement, Long> {
        @Override
        public Long apply(DeviceAllocationConfigurationElement t) {
            // The sort key is the entity id, boxed to Long to match the SearchOrder type argument.
            return t.getId();
        }
    }
}
