/*
 * Pairs the place for device allocation configurations with its tokenizer. The place hands out its
 * own search definition type, and the tokenizer names DeviceAllocationConfiguration as its model
 * along with a camelCase token prefix; no permission is declared beyond the Auditors rule on
 * MxEntityPlace.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationSearchDefinition;

public class DeviceAllocationConfigurationPlace
		extends MxEntityPlace<DeviceAllocationConfigurationSearchDefinition> {
	/**
	 * A new definition is built on every call rather than reused.
	 */
	@Override
	protected DeviceAllocationConfigurationSearchDefinition createSearchDefinition() {
		return new DeviceAllocationConfigurationSearchDefinition();
	}

	public static class DeviceAllocationConfigurationPlaceTokenizer
			extends
			EntityPlaceTokenizer<DeviceAllocationConfiguration, DeviceAllocationConfigurationSearchDefinition, DeviceAllocationConfigurationPlace> {
		@Override
		public Class<DeviceAllocationConfiguration> getModelClass() {
			return DeviceAllocationConfiguration.class;
		}

		@Override
		public String getPrefix() {
			return "deviceAllocationConfiguration";
		}
	}
}
