/*
 * Provides free-text search over DeviceAllocationGroup. The handler checks the text against the
 * study name, the study subject's public ID, the start time and the device ids of the group's
 * allocations.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

import java.util.stream.Collectors;

public class DeviceAllocationGroupTextCriterionPack {
    public static class DeviceAllocationGroupTextCriterionSearchable
            extends BaseTextCriterionPack.BaseTextCriterionSearchable {
        public DeviceAllocationGroupTextCriterionSearchable() {
            super("");
        }
    }

    public static class DeviceAllocationGroupTextCriterionHandler
            extends DeviceAllocationGroupCriterionHandler<TextCriterion> implements
            BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, DeviceAllocationGroup> {
        /**
         * A group is rejected only when both checks fail. The first check covers study name,
         * subject public ID and the from date as epoch milliseconds; null values become empty
         * strings. The second covers each allocation's device id. For example, a from date whose
         * getTime() is 1700000000000 becomes "1700000000000", so the text "17000" matches it.
         */
        @Override
        public boolean test(DeviceAllocationGroup o, String text) {
            // @formatter:off
            if (SearchUtils.containsIgnoreCase(
                    text, 
                    o.getStudy() == null ? "" : o.getStudy().getName(), 
                    o.provideStudySubject() == null ? "" : o.provideStudySubject().getPublicID(), 
                    o.getFrom() == null ? "" : String.valueOf(o.getFrom().getTime())) == false &&
                SearchUtils.containsIgnoreCase(
                        text, 
                        o.provideDeviceAllocations().stream().map(da -> da.getDevice().getDeviceId()).collect(Collectors.toList())) == false) {
                return false;
            }
            // @formatter:on
            return true;
        }
    }
}
