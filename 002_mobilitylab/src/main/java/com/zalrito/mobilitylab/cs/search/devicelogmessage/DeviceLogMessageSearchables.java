/*
 * Builds the list of searchable fields offered for DeviceLogMessage: a text searchable and a
 * device-object searchable built with DeviceLogMessage as the class it searches from.
 */
package com.zalrito.mobilitylab.cs.search.devicelogmessage;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;

import java.util.ArrayList;
import java.util.List;

public class DeviceLogMessageSearchables
		extends FlatSearchable.HasSearchables<DeviceLogMessage> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new DeviceLogMessageTextCriterionPack.DeviceLogMessageTextCriterionSearchable());
		searchables.add(new com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectSearchable(
				DeviceLogMessage.class));
		// List.sort with a null comparator uses the elements' natural ordering, so the order of
		// the add calls above does not decide the order returned.
		searchables.sort(null);
		return searchables;
	}
}
