/*
 * Defines a criterion that refers to one DeviceAllocationGroup, plus a searchable that offers it.
 * Search definitions for other entity types can list the criterion and add the searchable, passing
 * their own class to name it.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

public class DeviceAllocationGroupObjectCriterionPack {
    /**
     * The registration lets lookups keyed by TruncatedObjectCriterion together with
     * DeviceAllocationGroup find this criterion class.
     */
    @TypeSerialization("group")
    @Registration({ TruncatedObjectCriterion.class, DeviceAllocationGroup.class })
    public static class DeviceAllocationGroupObjectCriterion extends TruncatedObjectCriterion<DeviceAllocationGroup> {
        public DeviceAllocationGroupObjectCriterion() {
            super();
        }

        // Builds a criterion already set to the given group, without going through the no-argument
        // set-up.
        public DeviceAllocationGroupObjectCriterion(DeviceAllocationGroup l) {
            setValue(l);
        }

        @Override
        public Class<DeviceAllocationGroup> getObjectClass() {
            // Tells the truncated-object machinery which entity type the criterion's value holds.
            return DeviceAllocationGroup.class;
        }
    }

    public static class DeviceAllocationGroupObjectSearchable
            extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<DeviceAllocationGroupObjectCriterion> {
        /**
         * Takes a raw Class, so any entity type that links to a group can host this searchable.
         */
        public DeviceAllocationGroupObjectSearchable(Class fromObjectClass) {
            // display name derived from the searching class's simple name
            super(CommonUtils.deInfix(fromObjectClass.getSimpleName()), DeviceAllocationGroupObjectCriterion.class);
        }
    }
}
