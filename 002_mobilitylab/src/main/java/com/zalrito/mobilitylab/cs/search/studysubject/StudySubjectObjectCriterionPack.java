/*
 * Lets searches over other entities filter by one study subject. The criterion holds the chosen
 * StudySubject as its value and names StudySubject as its object class. The searchable offers that
 * criterion in another entity's search, with its label built from that entity's class.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;

public class StudySubjectObjectCriterionPack {

    /**
     * Serializes under the type name "studysubject" and is registered under the pair
     * TruncatedObjectCriterion and StudySubject.
     */
    @TypeSerialization("studysubject")
    @Registration({ TruncatedObjectCriterion.class, StudySubject.class })
    public static class StudySubjectObjectCriterion extends TruncatedObjectCriterion<StudySubject> {
        // Leaves the value unset; the constructor below is the one that fills it in.
        public StudySubjectObjectCriterion() {
            super();
        }

        public StudySubjectObjectCriterion(StudySubject studySubject) {
            setValue(studySubject);
        }

        @Override
        public Class<StudySubject> getObjectClass() {
            return StudySubject.class;
        }
    }

    public static class StudySubjectObjectSearchable
            extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<StudySubjectObjectCriterion> {
        public StudySubjectObjectSearchable(Class fromObjectClass) {
            // The label passed to the base comes from the simple name of the searching class, run
            // through CommonUtils.deInfix, rather than from StudySubject.
            super(CommonUtils.deInfix(fromObjectClass.getSimpleName()), StudySubjectObjectCriterion.class);
            // Runs after the base constructor, so this fixed "Subject" name replaces whatever name
            // the base set.
            name = "Subject";
        }
    }
}
