/*
 * Filter for DeviceDataFile searches by file type. An enum criterion over DeviceDataFile.Type is
 * serialized as "ddftype". A handler compares each file's type with the chosen value, and a
 * searchable labelled "File type" exposes the criterion.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

public class DeviceDataFileTypeCriterionPack {
	/**
	 * Declares DeviceDataFile.Type as the type of the default value property so that the chosen
	 * enum constant can be serialized with the criterion.
	 */
	@TypeSerialization(value = "ddftype", properties = @PropertySerialization(
			name = "value", defaultProperty = true, types = { DeviceDataFile.Type.class }))
	public static class DeviceDataFileTypeCriterion
			extends BaseEnumCriterion<DeviceDataFile.Type> {
	}

	public static class DeviceDataFileTypeCriterionHandler
			extends DeviceDataFileCriterionHandler<DeviceDataFileTypeCriterion>
			implements
			BaseEnumCriterionPack.BaseEnumCriterionHandler<DeviceDataFile, DeviceDataFile.Type, DeviceDataFileTypeCriterion> {
		@Override
		public boolean test(DeviceDataFile t, DeviceDataFile.Type value) {
			// Enum constants are compared by identity; a file with no type matches only when the
			// value passed in is also null.
			if (t.getType() == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<DeviceDataFile.Type, DeviceDataFileTypeCriterion> {
		public Searchable() {
			super(DeviceDataFileTypeCriterion.class, DeviceDataFile.Type.class, "", "File type");
		}
	}
}
