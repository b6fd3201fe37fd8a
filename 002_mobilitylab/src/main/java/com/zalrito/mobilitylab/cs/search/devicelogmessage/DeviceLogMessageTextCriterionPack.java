/*
 * Pairs the text searchable shown for device log messages with a handler typed for TextCriterion
 * on DeviceLogMessage. The handler inherits its link to DeviceLogMessageSearchDefinition from
 * DeviceLogMessageCriterionHandler.
 */
package com.zalrito.mobilitylab.cs.search.devicelogmessage;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;

public class DeviceLogMessageTextCriterionPack {
	public static class DeviceLogMessageTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public DeviceLogMessageTextCriterionSearchable() {
			super("REAM.DE");
		}
	}

	public static class DeviceLogMessageTextCriterionHandler
			extends DeviceLogMessageCriterionHandler<TextCriterion>
			implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DeviceLogMessage> {
		@Override
		public boolean test(DeviceLogMessage o, String value) {
			return false;
		}
	}
}
