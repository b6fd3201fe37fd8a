/*
 * Free-text device search. The handler keeps a device when the text appears, ignoring case, in its
 * device ID, last message, notes or Ax.friendly form of its device type. The searchable is built
 * with an empty label.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.Device;

public class DeviceTextCriterionPack {
	public static class DeviceTextCriterionHandler
			extends DeviceCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, Device> {
		@Override
		public boolean test(Device o, String string) {
			return SearchUtils.containsIgnoreCase(string, o.getDeviceId(),
					o.getLastMessage(), o.getNotes(), Ax.friendly(o.getDeviceType()));
		}
	}

	public static class DeviceTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public DeviceTextCriterionSearchable() {
			super("");
		}
	}
}
