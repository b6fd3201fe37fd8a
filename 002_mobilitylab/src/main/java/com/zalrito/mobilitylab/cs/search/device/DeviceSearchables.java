/*
 * Builds the searchables offered when searching devices: free text, device ID, allocation, device
 * type and trial.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchables extends FlatSearchable.HasSearchables<Device> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new DeviceTextCriterionPack.DeviceTextCriterionSearchable());
		searchables.add(new DeviceIdCriterionPack.Searchable());
		searchables.add(new DeviceAllocationObjectCriterionPack.DeviceAllocationSearchable(Device.class));
		searchables.add(new DeviceTypeCriterionPack.Searchable());
		searchables.add(new TrialObjectSearchable(Device.class));

		// A null comparator makes List.sort use the searchables' natural ordering. The display
		// order therefore does not follow the order of the add calls above.
		searchables.sort(null);
		return searchables;
	}
}
