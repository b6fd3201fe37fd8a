/*
 * Lets DeviceAllocationGroup searches filter by Study, using the study object criterion from the
 * study package. The handler supplies only the mapping from a group to its study, and
 * BaseTruncatedObjectCriterionHandler does the comparison.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

import java.util.function.Function;

public class StudyObjectCriterionPack {

    public static class StudyCriterionHandler extends DeviceAllocationGroupCriterionHandler<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion>
            implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocationGroup, Study, com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> {
        @Override
        public Function<DeviceAllocationGroup, Study> getLinkedObjectMapper() {
            // The study comes from provideStudy rather than the getStudy used by the text handler.
            return o -> o.provideStudy();
        }
    }
}
