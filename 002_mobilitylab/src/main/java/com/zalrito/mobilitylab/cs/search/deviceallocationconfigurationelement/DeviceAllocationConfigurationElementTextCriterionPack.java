/*
 * Provides free-text search over DeviceAllocationConfigurationElement. It pairs a searchable that
 * offers the text criterion with a handler that accepts an element when the text is found in its
 * device type or its reserved label.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;

public class DeviceAllocationConfigurationElementTextCriterionPack {
    public static class DeviceAllocationConfigurationElementTextCriterionSearchable
            extends BaseTextCriterionPack.BaseTextCriterionSearchable {
        public DeviceAllocationConfigurationElementTextCriterionSearchable() {
            super("");
        }
    }

    public static class DeviceAllocationConfigurationElementTextCriterionHandler
            extends DeviceAllocationConfigurationElementCriterionHandler<TextCriterion> implements
            BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DeviceAllocationConfigurationElement> {
        /**
         * Null fields become empty strings before matching, so an element with no device type or
         * label does not throw. A match in either field is enough. For example, with a
         * case-insensitive check the text "lab" accepts an element whose reserved label is "Lab
         * 2", even if its device type is null.
         */
        @Override
        public boolean test(DeviceAllocationConfigurationElement o, String text) {
            // @formatter:off
            if (SearchUtils.containsIgnoreCase(text, 
                    o.getDeviceType() == null ? "" : o.getDeviceType().toString(), 
                    o.getReservedLabel() == null ? "" : o.getReservedLabel().toString())) {
                return true;
            }
            // @formatter:on
            return false;
        }
    }
}
