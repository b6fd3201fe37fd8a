/*
 * Builds the searchables offered when searching DeviceAllocationConfigurationElement entities: one
 * free-text searchable and one for the linked allocation configuration. Each call builds a new
 * list with new instances.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;

import java.util.ArrayList;
import java.util.List;

public class DeviceAllocationConfigurationElementSearchables extends FlatSearchable.HasSearchables<DeviceAllocationConfigurationElement> {
    @Override
    public List<FlatSearchable> createSearchables() {
        List<FlatSearchable> result = new ArrayList<>();
        // FlatSearchables should not be reused between or within controllers
        result.add(new DeviceAllocationConfigurationElementTextCriterionPack.DeviceAllocationConfigurationElementTextCriterionSearchable());
        // The element class is passed in as the class doing the search.
        result.add(new com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationObjectCriterionPack.DeviceAllocationConfigurationObjectSearchable(DeviceAllocationConfigurationElement.class));
        // A null comparator sorts by FlatSearchable's natural ordering, so the order of the add
        // calls above does not set the final order.
        result.sort(null);
        return result;
    }
}
