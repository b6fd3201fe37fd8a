/*
 * Lets element searches filter by the owning DeviceAllocationConfiguration. It reuses the
 * configuration object criterion declared in the deviceallocationconfiguration package. Its
 * superclass ties the handler to the element search definition. The handler supplies only the step
 * from an element to its configuration, and BaseTruncatedObjectCriterionHandler compares the
 * result with the criterion's value.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;

import java.util.function.Function;

public class DeviceAllocationConfigurationObjectCriterionPack {
    public static class DeviceAllocationConfigurationCriterionHandler extends
            DeviceAllocationConfigurationElementCriterionHandler<com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationObjectCriterionPack.DeviceAllocationConfigurationObjectCriterion>
            implements
            BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocationConfigurationElement, DeviceAllocationConfiguration, com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationObjectCriterionPack.DeviceAllocationConfigurationObjectCriterion> {
        @Override
        public Function<DeviceAllocationConfigurationElement, DeviceAllocationConfiguration> getLinkedObjectMapper() {
            // This mapping is the only element-specific step: each element under test is replaced
            // by its configuration before the comparison.
            return o -> o.getDeviceAllocationConfiguration();
        }
    }
}
