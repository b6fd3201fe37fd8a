/*
 * Place and tokenizer for device allocation groups. The place supplies its own search definition
 * type and declares no permission beyond the Auditors rule on MxEntityPlace, while the tokenizer
 * links it to the DeviceAllocationGroup entity and a camelCase prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.search.deviceallocationgroup.DeviceAllocationGroupSearchDefinition;

public class DeviceAllocationGroupPlace
		extends MxEntityPlace<DeviceAllocationGroupSearchDefinition> {
	@Override
	protected DeviceAllocationGroupSearchDefinition createSearchDefinition() {
		return new DeviceAllocationGroupSearchDefinition();
	}

	public static class DeviceAllocationGroupPlaceTokenizer
			extends
			EntityPlaceTokenizer<DeviceAllocationGroup, DeviceAllocationGroupSearchDefinition, DeviceAllocationGroupPlace> {
		/**
		 * The generic signature forces this class to match the tokenizer's first type argument.
		 */
		@Override
		public Class<DeviceAllocationGroup> getModelClass() {
			return DeviceAllocationGroup.class;
		}

		@Override
		public String getPrefix() {
			return "deviceAllocationGroup";
		}
	}
}
