/*
 * Lets session searches filter by study subject. The handler maps each session to its study
 * subject through provideStudySubject and reuses the criterion type from the study subject search
 * package, which SessionSearchDefinition also lists among its allowed criteria.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectCriterion;

import java.util.function.Function;

public class StudySubjectObjectCriterionPack {
	public static class StudySubjectCriterionHandler
			extends SessionCriterionHandler<StudySubjectObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Session, StudySubject, StudySubjectObjectCriterion> {
		@Override
		public Function<Session, StudySubject> getLinkedObjectMapper() {
			return o -> o.provideStudySubject();
		}
	}
}
