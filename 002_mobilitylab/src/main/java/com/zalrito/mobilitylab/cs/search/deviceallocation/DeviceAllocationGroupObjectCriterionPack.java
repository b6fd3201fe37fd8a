/*
 * Lets a device-allocation search filter by allocation group. The handler binds the shared
 * DeviceAllocationGroupObjectCriterion to device-allocation searches and supplies a mapper from
 * each DeviceAllocation to its DeviceAllocationGroup; the inherited truncated-object logic then
 * compares that group with the criterion's value.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.search.deviceallocationgroup.DeviceAllocationGroupObjectCriterionPack.DeviceAllocationGroupObjectCriterion;

import java.util.function.Function;

public class DeviceAllocationGroupObjectCriterionPack {
	public static class DeviceAllocationGroupCriterionHandler
			extends DeviceAllocationCriterionHandler<DeviceAllocationGroupObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocation, DeviceAllocationGroup, DeviceAllocationGroupObjectCriterion> {
		@Override
		public Function<DeviceAllocation, DeviceAllocationGroup>
				getLinkedObjectMapper() {
			// The result can be null for an allocation without a group, which the text handler in
			// this package also guards against.
			return o -> o.getDeviceAllocationGroup();
		}
	}
}
