/*
 * Place and tokenizer for device log messages. The place creates DeviceLogMessageSearchDefinition
 * instances with no permission beyond the Auditors rule on MxEntityPlace, and the tokenizer names
 * DeviceLogMessage as its model.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;
import com.zalrito.mobilitylab.cs.search.devicelogmessage.DeviceLogMessageSearchDefinition;

public class DeviceLogMessagePlace
		extends MxEntityPlace<DeviceLogMessageSearchDefinition> {
	@Override
	protected DeviceLogMessageSearchDefinition createSearchDefinition() {
		return new DeviceLogMessageSearchDefinition();
	}

	public static class DeviceLogMessagePlaceTokenizer
			extends
			EntityPlaceTokenizer<DeviceLogMessage, DeviceLogMessageSearchDefinition, DeviceLogMessagePlace> {
		@Override
		public Class<DeviceLogMessage> getModelClass() {
			return DeviceLogMessage.class;
		}

		@Override
		public String getPrefix() {
			// Unlike the camelCase device prefixes, this one is dot-separated.
			return "device.log.message";
		}
	}
}
