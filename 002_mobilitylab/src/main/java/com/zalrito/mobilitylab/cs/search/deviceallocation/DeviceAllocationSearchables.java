/*
 * Builds the search fields offered for DeviceAllocation: a free-text field and an allocation-group
 * picker, each taken from its criterion pack.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.search.deviceallocationgroup.DeviceAllocationGroupObjectCriterionPack.DeviceAllocationGroupObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class DeviceAllocationSearchables
		extends FlatSearchable.HasSearchables<DeviceAllocation> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(
				new DeviceAllocationTextCriterionPack.DeviceAllocationTextCriterionSearchable());
		// The group searchable receives DeviceAllocation.class as the type it is searched from.
		searchables.add(new DeviceAllocationGroupObjectSearchable(
				DeviceAllocation.class));
		// sort(null) applies the searchables' natural ordering, so the order shown follows
		// FlatSearchable's comparison rather than the order of the add calls.
		searchables.sort(null);
		return searchables;
	}
}
