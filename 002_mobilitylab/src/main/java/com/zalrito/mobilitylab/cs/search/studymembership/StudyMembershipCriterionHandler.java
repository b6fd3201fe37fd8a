/*
 * Base for handlers that apply criteria to StudyMembership searches, plus one nested handler per
 * linked entity a membership can be filtered by. handlesSearchDefinition ties every subclass,
 * including StudyMembershipTextCriterionHandler in its own file, to
 * StudyMembershipSearchDefinition. Each nested handler pairs an object criterion from the matching
 * pack with getLinkedObjectMapper, a function from a membership to its user, site, study, role or
 * subject. That mapper is the only member a nested handler supplies; the rest comes from
 * DomainCriterionHandler and BaseTruncatedObjectCriterionHandler. The same criterion classes are
 * listed in StudyMembershipCriteriaGroup so they can be held by a serialized definition.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack;

import java.util.function.Function;

public abstract class StudyMembershipCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return (Class) StudyMembershipSearchDefinition.class;
	}

	/**
	 * Matches memberships by user; getMobilityLabUser may return null, as the text handler in
	 * StudyMembershipTextCriterionPack guards against.
	 */
	public static class MobilityLabUserCriterionHandler
			extends
			StudyMembershipCriterionHandler<MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, MobilityLabUser, MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion> {
		@Override
		public Function<StudyMembership, MobilityLabUser> getLinkedObjectMapper() {
			return o -> o.getMobilityLabUser();
		}
	}

	/**
	 * Inside this file the nested name shadows
	 * com.zalrito.mobilitylab.cs.search.site.SiteCriterionHandler. The same holds for
	 * StudyCriterionHandler below, so use qualified names when the package classes are meant.
	 */
	public static class SiteCriterionHandler
			extends
			StudyMembershipCriterionHandler<SiteObjectCriterionPack.SiteObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, Site, SiteObjectCriterionPack.SiteObjectCriterion> {
		@Override
		public Function<StudyMembership, Site> getLinkedObjectMapper() {
			// The membership's own site reference is the object compared with the chosen Site.
			return o -> o.getSite();
		}
	}

	/**
	 * Matches memberships by study. Unlike the other mappers this one calls provideStudy rather
	 * than a getter, so the study compared is whatever that method yields for the membership.
	 */
	public static class StudyCriterionHandler
			extends
			StudyMembershipCriterionHandler<StudyObjectCriterionPack.StudyObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, Study, StudyObjectCriterionPack.StudyObjectCriterion> {
		@Override
		public Function<StudyMembership, Study> getLinkedObjectMapper() {
			return o -> o.provideStudy();
		}
	}

	public static class StudyRoleCriterionHandler
			extends
			StudyMembershipCriterionHandler<StudyRoleObjectCriterionPack.StudyRoleObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, StudyRole, StudyRoleObjectCriterionPack.StudyRoleObjectCriterion> {
		@Override
		public Function<StudyMembership, StudyRole> getLinkedObjectMapper() {
			// The membership's role reference is the object compared with the chosen StudyRole.
			return o -> o.getStudyRole();
		}
	}

	public static class StudySubjectCriterionHandler
			extends
			StudyMembershipCriterionHandler<StudySubjectObjectCriterionPack.StudySubjectObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyMembership, StudySubject, StudySubjectObjectCriterionPack.StudySubjectObjectCriterion> {
		@Override
		public Function<StudyMembership, StudySubject> getLinkedObjectMapper() {
			// The membership's subject reference is the object compared with the chosen
			// StudySubject.
			return o -> o.getStudySubject();
		}
	}
}
