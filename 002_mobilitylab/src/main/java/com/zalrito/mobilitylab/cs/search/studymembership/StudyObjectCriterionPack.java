/*
 * Lets a study-membership search filter by a study criterion: the nested handler accepts the study
 * criterion class, maps each StudyMembership to its Study through provideStudy, and hands filter
 * building to the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;

import java.util.function.Function;

/**
 * Contains BaseTruncatedObjectCriterionHandler for StudyCriteria
 */
public class StudyObjectCriterionPack {
	/**
	 * Full names keep the criterion's outer class apart from this identically named one; the
	 * session search package has a parallel handler for the same criterion.
	 */
	public static class StudyCriterionHandler extends
			StudyMembershipCriterionHandler<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, Study> {
		@Override
		public DomainFilter getFilter(com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion sc) {
			return getFilter0(sc);
		}

		public Function<StudyMembership, Study> getLinkedObjectMapper() {
			return o -> o.provideStudy();
		}

		public Class<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> handlesSearchCriterion() {
			return com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion.class;
		}
	}
}
