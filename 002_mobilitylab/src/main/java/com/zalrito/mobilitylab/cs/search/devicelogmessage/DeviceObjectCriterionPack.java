/*
 * Lets a device log message search filter by the Device a message belongs to. The handler reuses
 * the truncated-object criterion from the device package and supplies the mapping from a message
 * to its device.
 */
package com.zalrito.mobilitylab.cs.search.devicelogmessage;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;

import java.util.function.Function;

public class DeviceObjectCriterionPack {
	/**
	 * The criterion type is written fully qualified because this class shares the simple name
	 * DeviceObjectCriterionPack with the device package's pack, so importing it would clash.
	 */
	public static class DeviceCriterionHandler
			extends
			DeviceLogMessageCriterionHandler<com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceLogMessage, Device, com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion> {
		/**
		 * Each message is mapped to its Device through getDevice(), and that Device is the linked
		 * object the truncated-object handler works with.
		 */
		@Override
		public Function<DeviceLogMessage, Device> getLinkedObjectMapper() {
			return o -> o.getDevice();
		}
	}
}
