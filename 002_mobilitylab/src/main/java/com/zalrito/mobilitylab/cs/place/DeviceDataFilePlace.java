/*
 * Place and tokenizer for device data files, built like the other entity places. The place
 * supplies a new DeviceDataFileSearchDefinition on each call, and the tokenizer pairs the
 * DeviceDataFile model class with a camelCase prefix; permissions come only from MxEntityPlace.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;
import com.zalrito.mobilitylab.cs.search.devicedatafile.DeviceDataFileSearchDefinition;

public class DeviceDataFilePlace
		extends MxEntityPlace<DeviceDataFileSearchDefinition> {
	/**
	 * Returns a new instance each time.
	 */
	@Override
	protected DeviceDataFileSearchDefinition createSearchDefinition() {
		return new DeviceDataFileSearchDefinition();
	}

	public static class DeviceDataFilePlaceTokenizer
			extends
			EntityPlaceTokenizer<DeviceDataFile, DeviceDataFileSearchDefinition, DeviceDataFilePlace> {
		@Override
		public Class<DeviceDataFile> getModelClass() {
			return DeviceDataFile.class;
		}

		@Override
		public String getPrefix() {
			return "deviceDataFile";
		}
	}
}
