/*
 * Lets DeviceAllocationGroup searches filter by a DeviceAllocationConfiguration, using the
 * configuration object criterion from the deviceallocationconfiguration package. Its superclass
 * ties the handler to the group search definition. It supplies only the mapping from a group to
 * its configuration, and BaseTruncatedObjectCriterionHandler does the comparison.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

import java.util.function.Function;

public class DeviceAllocationConfigurationObjectCriterionPack {
    public static class DeviceAllocationConfigurationCriterionHandler extends
            DeviceAllocationGroupCriterionHandler<com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationObjectCriterionPack.DeviceAllocationConfigurationObjectCriterion>
            implements
            BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocationGroup, DeviceAllocationConfiguration, com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationObjectCriterionPack.DeviceAllocationConfigurationObjectCriterion> {
        @Override
        public Function<DeviceAllocationGroup, DeviceAllocationConfiguration> getLinkedObjectMapper() {
            // Each group under test is reduced to its configuration before
            // BaseTruncatedObjectCriterionHandler compares it with the criterion's value.
            return o -> o.getDeviceAllocationConfiguration();
        }
    }
}
