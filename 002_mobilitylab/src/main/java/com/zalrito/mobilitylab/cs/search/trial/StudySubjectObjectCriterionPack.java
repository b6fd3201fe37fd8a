/*
 * Lets Trial searches be narrowed by a StudySubject criterion. The handler links each trial to its
 * subject through provideStudySubject, names the criterion class it serves, and leaves building
 * the filter to the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectCriterion;

import java.util.function.Function;

public class StudySubjectObjectCriterionPack {
    public static class StudySubjectCriterionHandler
	    extends
	    TrialCriterionHandler<StudySubjectObjectCriterion>
	    implements
	    BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, StudySubject> {
	@Override
	public DomainFilter getFilter(StudySubjectObjectCriterion sc) {
	    // The filter comes from the inherited getFilter0, with the criterion passed unchanged.
	    return getFilter0(sc);
	}

	public Function<Trial, StudySubject> getLinkedObjectMapper() {
	    // The trial's subject is obtained through provideStudySubject, not a plain getter.
	    return o -> o.provideStudySubject();
	}

	public Class<StudySubjectObjectCriterion> handlesSearchCriterion() {
	    // Declares StudySubjectObjectCriterion as the criterion type this handler accepts.
	    return StudySubjectObjectCriterion.class;
	}
    }
}
