/*
 * Filters study subjects by the study they belong to. The handler maps each StudySubject to its
 * Study through provideStudy and hands that mapping to the truncated-object handler contract. Its
 * criterion type comes from the study search package, and through its superclass it serves
 * StudySubjectSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;

import java.util.function.Function;

public class StudyObjectCriterionPack {
	
	public static class StudyCriterionHandler extends StudySubjectCriterionHandler<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> 
	        implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudySubject, Study, com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> {

        @Override
        public Function<StudySubject, Study> getLinkedObjectMapper() {
            // Each call builds a new, stateless lambda, and the handler itself holds no fields.
            return o -> o.provideStudy();
        }
        
    }

}
