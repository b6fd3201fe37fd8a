/*
 * Place and tokenizer for devices. The place supplies a new DeviceSearchDefinition on each call
 * and declares no permission beyond MxEntityPlace's Auditors rule, while the tokenizer ties it to
 * the Device entity.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.search.device.DeviceSearchDefinition;

public class DevicePlace
		extends MxEntityPlace<DeviceSearchDefinition> {
	@Override
	protected DeviceSearchDefinition createSearchDefinition() {
		return new DeviceSearchDefinition();
	}

	public static class DevicePlaceTokenizer
			extends EntityPlaceTokenizer<Device, DeviceSearchDefinition, DevicePlace> {
		@Override
		public Class<Device> getModelClass() {
			return Device.class;
		}

		@Override
		public String getPrefix() {
			return "device";
		}
	}
}
