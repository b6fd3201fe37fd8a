/*
 * Adds a yes-or-no "Active" filter to DeviceAllocationGroup searches. The searchable offers the
 * criterion with BooleanEnum values, and the criterion class is what gets serialized. The handler
 * accepts a group when its active state equals the chosen value.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.common.client.search.BooleanEnum;
import cc.alcina.framework.common.client.search.BooleanEnumCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

public class DeviceAllocationGroupActiveCriterionPack {
    public static class DeviceAllocationGroupActiveSearchable
            extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<BooleanEnum, DeviceAllocationGroupActiveCriterion> {
        public DeviceAllocationGroupActiveSearchable() {
            // Links the searchable to its criterion class and to BooleanEnum as the value type,
            // under the label "Active".
            super(DeviceAllocationGroupActiveCriterion.class, BooleanEnum.class, "Active", "");
        }
    }

    /**
     * "active" is the name that identifies this criterion type in serialized form.
     */
    @TypeSerialization("active")
    public static class DeviceAllocationGroupActiveCriterion extends BooleanEnumCriterion {
    }

    public static class DeviceAllocationGroupActiveCriterionHandler
            extends DeviceAllocationGroupCriterionHandler<DeviceAllocationGroupActiveCriterion>
            implements
            BaseEnumCriterionPack.BaseEnumCriterionHandler<DeviceAllocationGroup, BooleanEnum, DeviceAllocationGroupActiveCriterion> {
        @Override
        public boolean test(DeviceAllocationGroup t, BooleanEnum value) {
            // A group passes when its active state matches the chosen value. For example, TRUE
            // keeps groups whose provideIsActive returns true, and FALSE keeps the rest.
            if (t.provideIsActive() == value.toBoolean()) {
                return true;
            }
            return false;
        }
    }
}
