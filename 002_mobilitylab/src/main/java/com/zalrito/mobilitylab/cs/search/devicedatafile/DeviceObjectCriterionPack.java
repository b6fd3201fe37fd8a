/*
 * Lets DeviceDataFile searches reuse the device package's DeviceObjectCriterion. The handler maps
 * each file to its Device, which the inherited truncated-object handling then checks against the
 * criterion. Because the handler extends DeviceDataFileCriterionHandler, it serves that shared
 * criterion for DeviceDataFileSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

import java.util.function.Function;

public class DeviceObjectCriterionPack {
	public static class DeviceCriterionHandler
			extends DeviceDataFileCriterionHandler<com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceDataFile, Device, com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion> {
		@Override
		public Function<DeviceDataFile, Device> getLinkedObjectMapper() {
			return o -> o.getDevice();
		}
	}
}
