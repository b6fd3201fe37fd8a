/*
 * Defines a search criterion that filters on one DeviceAllocation, plus the searchable that offers
 * it. The criterion is registered against TruncatedObjectCriterion and DeviceAllocation and is
 * serialized under the key deviceAllocationGroup. The searchable pairs a label, taken from the
 * class it is built for, with the criterion class.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;

public class DeviceAllocationObjectCriterionPack {
	@TypeSerialization("deviceAllocationGroup")
	@Registration({ TruncatedObjectCriterion.class, DeviceAllocation.class })
	@SuppressWarnings("serial")
	public static class DeviceAllocationObjectCriterion
			extends TruncatedObjectCriterion<DeviceAllocation>
			implements HasDisplayName {
		// Empty constructor; the allocation is set afterwards through setValue.
		public DeviceAllocationObjectCriterion() {
		}

		public DeviceAllocationObjectCriterion(DeviceAllocation o) {
			setValue(o);
		}

		@Override
		public Class<DeviceAllocation> getObjectClass() {
			return DeviceAllocation.class;
		}

		@Override
		public String displayName() {
			// Shows the allocation's display name, a space and its creation date. When no
			// allocation is selected, "---" is shown instead.
			DeviceAllocation value = getValue();
			if (value == null) {
				return "---";
			}
			return value.displayName() + " " + value.getCreationDate();
		}
	}

	public static class DeviceAllocationSearchable extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<DeviceAllocationObjectCriterion>
			implements HasDisplayName {
		public DeviceAllocationSearchable(Class fromObjectClass) {
			// The label is the simple name of fromObjectClass passed through CommonUtils.deInfix.
			// DeviceSearchables passes Device.class here.
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					DeviceAllocationObjectCriterion.class);
		}

		@Override
		public String displayName() {
			return "Device Allocation";
		}
	}
}
