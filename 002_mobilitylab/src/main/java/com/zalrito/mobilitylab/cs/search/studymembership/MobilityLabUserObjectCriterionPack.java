/*
 * Lets a study-membership search filter by a user criterion: the nested handler names the
 * criterion class it accepts, maps each StudyMembership to its MobilityLabUser, and leaves filter
 * building to the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;

import java.util.function.Function;

/**
 * Contains BaseTruncatedObjectCriterionHandler for MobilityLabUserCriteria
 */
public class MobilityLabUserObjectCriterionPack {
	/**
	 * Full names for the criterion type avoid a clash with this file's own
	 * MobilityLabUserObjectCriterionPack class.
	 */
	public static class MobilityLabUserCriterionHandler
			extends StudyMembershipCriterionHandler<com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, MobilityLabUser> {
		@Override
		public DomainFilter getFilter(com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion sc) {
			// Nothing is added here; the override only fixes the parameter to the user criterion
			// type before delegating.
			return getFilter0(sc);
		}

		public Function<StudyMembership, MobilityLabUser> getLinkedObjectMapper() {
			return o -> o.getMobilityLabUser();
		}

		public Class<com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion> handlesSearchCriterion() {
			return com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion.class;
		}
	}
}
