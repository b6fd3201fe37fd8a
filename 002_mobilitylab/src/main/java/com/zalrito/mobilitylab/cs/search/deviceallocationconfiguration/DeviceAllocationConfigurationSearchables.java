/*
 * Builds the search fields offered for DeviceAllocationConfiguration: a free-text field and a
 * study picker. The study searchable receives the configuration class as its owning type.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class DeviceAllocationConfigurationSearchables
		extends FlatSearchable.HasSearchables<DeviceAllocationConfiguration> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables
				.add(new DeviceAllocationConfigurationTextCriterionPack.DeviceAllocationConfigurationTextCriterionSearchable());
		searchables.add(new StudyObjectSearchable(
				DeviceAllocationConfiguration.class));
		// sort(null) applies natural ordering, so the display order comes from FlatSearchable's
		// comparison and not from the order of the add calls.
		searchables.sort(null);
		return searchables;
	}
}
