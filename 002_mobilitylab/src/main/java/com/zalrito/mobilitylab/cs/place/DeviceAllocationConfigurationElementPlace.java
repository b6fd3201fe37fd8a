/*
 * Makes device allocation configuration elements navigable. The place creates a new
 * DeviceAllocationConfigurationElementSearchDefinition on each call, and the nested tokenizer
 * binds the place to the DeviceAllocationConfigurationElement model class and to the prefix that
 * begins its tokens; it declares no permission beyond the Auditors rule on MxEntityPlace.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;
import com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement.DeviceAllocationConfigurationElementSearchDefinition;

public class DeviceAllocationConfigurationElementPlace
		extends MxEntityPlace<DeviceAllocationConfigurationElementSearchDefinition> {
	@Override
	protected DeviceAllocationConfigurationElementSearchDefinition createSearchDefinition() {
		return new DeviceAllocationConfigurationElementSearchDefinition();
	}

	public static class DeviceAllocationConfigurationElementPlaceTokenizer
			extends
			EntityPlaceTokenizer<DeviceAllocationConfigurationElement, DeviceAllocationConfigurationElementSearchDefinition, DeviceAllocationConfigurationElementPlace> {
		@Override
		public Class<DeviceAllocationConfigurationElement> getModelClass() {
			return DeviceAllocationConfigurationElement.class;
		}

		@Override
		public String getPrefix() {
			// This prefix is shorter than the class name, so tokens read configurationElement
			// rather than the full entity name.
			return "configurationElement";
		}
	}
}
