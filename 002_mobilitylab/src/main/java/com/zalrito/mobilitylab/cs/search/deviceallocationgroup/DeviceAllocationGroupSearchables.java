/*
 * Builds the four searchables offered when searching DeviceAllocationGroup entities: free text,
 * active state, study and study subject. Each call returns a new list of new instances.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

import java.util.ArrayList;
import java.util.List;

public class DeviceAllocationGroupSearchables extends FlatSearchable.HasSearchables<DeviceAllocationGroup> {
    @Override
    public List<FlatSearchable> createSearchables() {
        List<FlatSearchable> result = new ArrayList<>();
        // FlatSearchables should not be reused between or within controllers
        result.add(new DeviceAllocationGroupTextCriterionPack.DeviceAllocationGroupTextCriterionSearchable());
        result.add(new DeviceAllocationGroupActiveCriterionPack.DeviceAllocationGroupActiveSearchable());
        // Passes DeviceAllocationGroup.class as the searching type for the study searchable.
        result.add(new com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable(DeviceAllocationGroup.class));
        // Passes DeviceAllocationGroup.class as the searching type for the study subject
        // searchable.
        result.add(new com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectSearchable(DeviceAllocationGroup.class));
        // A null comparator sorts by FlatSearchable's natural ordering, so the order of the add
        // calls does not set the final order.
        result.sort(null);
        return result;
    }
}
