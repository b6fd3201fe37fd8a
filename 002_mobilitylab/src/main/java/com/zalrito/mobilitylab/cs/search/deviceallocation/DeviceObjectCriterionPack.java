/*
 * Lets a device-allocation search filter by device. The handler binds the shared
 * DeviceObjectCriterion to device-allocation searches and maps each allocation to its Device for
 * the inherited truncated-object comparison.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion;

import java.util.function.Function;

public class DeviceObjectCriterionPack {
	public static class DeviceCriterionHandler
			extends DeviceAllocationCriterionHandler<DeviceObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocation, Device, DeviceObjectCriterion> {
		@Override
		public Function<DeviceAllocation, Device> getLinkedObjectMapper() {
			// Yields null for an allocation without a device, a case the text handler also guards.
			return o -> o.getDevice();
		}
	}
}
