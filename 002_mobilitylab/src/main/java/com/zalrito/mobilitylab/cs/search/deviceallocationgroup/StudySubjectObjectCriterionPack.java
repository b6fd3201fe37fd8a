/*
 * Lets DeviceAllocationGroup searches filter by StudySubject, using the subject object criterion
 * from the studysubject package. Its superclass ties the handler to the group search definition,
 * and it supplies only the mapping from a group to its subject.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

import java.util.function.Function;

public class StudySubjectObjectCriterionPack {
    public static class StudySubjectCriterionHandler extends
            DeviceAllocationGroupCriterionHandler<com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectCriterion>
            implements
            BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<DeviceAllocationGroup, StudySubject, com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectCriterion> {
        @Override
        public Function<DeviceAllocationGroup, StudySubject> getLinkedObjectMapper() {
            // The same provideStudySubject call gives the public ID matched by the group text
            // handler, so both filters see the same subject.
            return o -> o.provideStudySubject();
        }
    }
}
