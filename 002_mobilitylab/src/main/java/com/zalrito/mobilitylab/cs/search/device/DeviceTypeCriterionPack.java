/*
 * Filters devices by their DeviceType enum. DeviceTypeCriterion holds the chosen value, and
 * Searchable offers it under the label Type of Device. DeviceTypeCriterionHandler keeps the
 * devices whose type equals that value.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceType;

public class DeviceTypeCriterionPack {
	public static class DeviceTypeCriterionHandler
			extends DeviceCriterionHandler<DeviceTypeCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Device, DeviceType, DeviceTypeCriterion> {
		@Override
		public boolean test(Device d, DeviceType value) {
			// Reference equality is enough for enum constants. A device with a null type matches
			// only a null value.
			if(d.getDeviceType() == value) {
				return true;
			}

			return false;
		}
	}
	
	public static class Searchable
			extends
			BaseEnumCriterionPack.BaseEnumCriterionSearchable<DeviceType, DeviceTypeCriterion> {
		public Searchable() {
			super(DeviceTypeCriterion.class, DeviceType.class, "DeviceType", "Type of Device"); 
		}
	}
	
    /**
     * Serialized under the key analysis, with value as the default property and its allowed type
     * limited to DeviceType.
     */
    @TypeSerialization(value = "analysis", properties = {
            @PropertySerialization(name = "value", defaultProperty = true, types = {
                    DeviceType.class })
    })
    public static class DeviceTypeCriterion extends BaseEnumCriterion<DeviceType> {
    }

}
