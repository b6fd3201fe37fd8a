/*
 * Lets a study-membership search filter by a study-role criterion: the nested handler accepts the
 * study-role criterion class, maps each StudyMembership to its StudyRole through getStudyRole, and
 * builds the filter with the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;

import java.util.function.Function;

/**
 * Contains BaseTruncatedObjectCriterionHandler for StudyRoleCriteria
 */
public class StudyRoleObjectCriterionPack {
	/**
	 * The criterion is written with full names because its outer class has the same simple name as
	 * this one, which rules out an import.
	 */
	public static class StudyRoleCriterionHandler
			extends StudyMembershipCriterionHandler<com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack.StudyRoleObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, StudyRole> {
		@Override
		public DomainFilter getFilter(com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack.StudyRoleObjectCriterion sc) {
			return getFilter0(sc);
		}

		public Function<StudyMembership, StudyRole> getLinkedObjectMapper() {
			return o -> o.getStudyRole();
		}

		/**
		 * This class and the getFilter parameter name the same study-role criterion type.
		 */
		public Class<com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack.StudyRoleObjectCriterion> handlesSearchCriterion() {
			return com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack.StudyRoleObjectCriterion.class;
		}
	}
}
