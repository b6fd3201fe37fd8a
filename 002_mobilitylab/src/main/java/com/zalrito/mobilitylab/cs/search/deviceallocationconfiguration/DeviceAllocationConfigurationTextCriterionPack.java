/*
 * Free-text matching for device-allocation configurations. The handler tests the search text
 * case-insensitively against the study's display name, the configuration's name and the device
 * mode's string form. The searchable provides the matching text field.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;

public class DeviceAllocationConfigurationTextCriterionPack {
	public static class DeviceAllocationConfigurationTextCriterionHandler
			extends DeviceAllocationConfigurationCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DeviceAllocationConfiguration> {
		@Override
		public boolean test(DeviceAllocationConfiguration o, String text) {
			// The study and device mode are replaced by empty strings when absent. The device mode
			// is compared through toString(), so the text must match that string form.
			return SearchUtils.containsIgnoreCase(text,
					new String[] {
							o.getStudy() == null ? "" : o.getStudy().displayName(),
							o.getName(),
							o.getDeviceMode() == null ? ""
									: o.getDeviceMode().toString() });
		}
	}

	public static class DeviceAllocationConfigurationTextCriterionSearchable
			extends
			BaseTextCriterionPack.BaseTextCriterionSearchable {
		public DeviceAllocationConfigurationTextCriterionSearchable() {
			super("");
		}
	}
}
