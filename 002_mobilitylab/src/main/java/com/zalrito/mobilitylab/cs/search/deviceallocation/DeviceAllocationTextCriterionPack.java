/*
 * Free-text matching for device allocations. The handler tests the search text case-insensitively
 * against three display strings: group, device and placement. The searchable supplies the
 * corresponding text field for the search UI.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;

public class DeviceAllocationTextCriterionPack {
	public static class DeviceAllocationTextCriterionHandler
			extends DeviceAllocationCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DeviceAllocation> {
		@Override
		public boolean test(DeviceAllocation o, String text) {
			// Each absent link becomes an empty string, so an allocation with no group, device or
			// placement is still tested on its other fields and does not fail on null. Given the
			// method's name, the text "lab" would match an allocation whose placement displays
			// "Lab 3" even when its group is null.
			return SearchUtils.containsIgnoreCase(text,
					new String[] {
							o.getDeviceAllocationGroup() == null ? ""
									: o.getDeviceAllocationGroup().displayName(),
							o.getDevice() == null ? "" : o.getDevice().displayName(),
							o.getPlacement() == null ? ""
									: o.getPlacement().getDisplayName() });
		}
	}

	public static class DeviceAllocationTextCriterionSearchable
			extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public DeviceAllocationTextCriterionSearchable() {
			super("");
		}
	}
}
