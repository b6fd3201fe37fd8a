/*
 * Place and tokenizer for device allocations. The place creates a fresh
 * DeviceAllocationSearchDefinition on each call, and the tokenizer maps the DeviceAllocation model
 * class to the token prefix for these places.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.search.deviceallocation.DeviceAllocationSearchDefinition;

public class DeviceAllocationPlace
		extends MxEntityPlace<DeviceAllocationSearchDefinition> {
	@Override
	protected DeviceAllocationSearchDefinition createSearchDefinition() {
		return new DeviceAllocationSearchDefinition();
	}

	public static class DeviceAllocationPlaceTokenizer
			extends
			EntityPlaceTokenizer<DeviceAllocation, DeviceAllocationSearchDefinition, DeviceAllocationPlace> {
		@Override
		public Class<DeviceAllocation> getModelClass() {
			return DeviceAllocation.class;
		}

		/**
		 * The deviceAllocationGroup and deviceAllocationConfiguration prefixes both begin with
		 * this one.
		 */
		@Override
		public String getPrefix() {
			return "deviceAllocation";
		}
	}
}
