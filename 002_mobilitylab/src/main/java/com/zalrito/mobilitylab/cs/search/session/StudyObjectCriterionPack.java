/*
 * Lets a session search filter by a study criterion: the nested handler claims the criterion class
 * from the study search package, reaches each Session's Study through provideStudy, and delegates
 * filter building to the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.function.Function;

/**
 * Contains BaseTruncatedObjectCriterionHandler for StudyCriteria
 */
public class StudyObjectCriterionPack {
	/**
	 * The study criterion is referenced by its full name because its outer class, also named
	 * StudyObjectCriterionPack, would clash with this class on import.
	 */
	public static class StudyCriterionHandler extends
			SessionCriterionHandler<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Session, Study> {
		@Override
		public DomainFilter getFilter(com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion sc) {
			return getFilter0(sc);
		}

		public Function<Session, Study> getLinkedObjectMapper() {
			return o -> o.provideStudy();
		}

		public Class<com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion> handlesSearchCriterion() {
			return com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion.class;
		}
	}
}
