/*
 * Filters devices by device ID. DeviceIdCriterion carries the text and is serialized as deviceId.
 * Searchable offers it under the label Device Id, and CriterionHandler keeps the devices whose ID
 * contains the text, ignoring case.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.Device;

public class DeviceIdCriterionPack {
	public static class CriterionHandler extends DeviceCriterionHandler<DeviceIdCriterion> implements
			BaseTextCriterionPack.BaseTextCriterionHandler<DeviceIdCriterion, Device> {
		@Override
		public boolean test(Device o, String string) {
			// Only the device ID is checked. The free-text handler in DeviceTextCriterionPack also
			// searches the last message, notes and device type.
			return SearchUtils.containsIgnoreCase(string, o.getDeviceId());
		}
	}

	/**
	 * Declares no members of its own, so it behaves exactly as DeviceIdCriterion.
	 */
	public static class DeviceIdTextCriterion extends DeviceIdCriterion {
	}

	static class Searchable extends BaseTextCriterionPack.SubTextCriterionSearchable {
		public Searchable() {
			super(DeviceIdCriterion.class, "", "Device Id");
		}
	}

	@TypeSerialization("deviceId")
	@SearchDefinitionSerializationInfo("deviceId")
	public static class DeviceIdCriterion extends TextCriterion {
	}
}
