/*
 * Defines a criterion that filters on one chosen Device, plus the searchable that offers it. The
 * criterion is registered against TruncatedObjectCriterion and Device and is serialized under the
 * key device. The searchable takes its label from the class it is created for, passed through
 * CommonUtils.deInfix.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.Device;

public class DeviceObjectCriterionPack {
	@TypeSerialization("device")
	@Registration({ TruncatedObjectCriterion.class, Device.class })
	@SuppressWarnings("serial")
	public static class DeviceObjectCriterion
			extends TruncatedObjectCriterion<Device> {
		public DeviceObjectCriterion() {
		}

		// Wraps an existing device as the criterion's selected value.
		public DeviceObjectCriterion(Device o) {
			setValue(o);
		}

		@Override
		public Class<Device> getObjectClass() {
			return Device.class;
		}
	}

	public static class DeviceObjectSearchable extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<DeviceObjectCriterion> {
		public DeviceObjectSearchable(Class fromObjectClass) {
			// Example: Device.class gives the simple name Device, which deInfix turns into the
			// label.
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					DeviceObjectCriterion.class);
		}
	}
}
