/*
 * Base for handlers that filter Trial entities; handlesSearchDefinition binds each subclass to
 * TrialSearchDefinition. Each nested handler implements the truncated-object criterion contract by
 * supplying a mapper from a trial to one linked entity: user, session, site, study, subject or
 * test definition. The shared BaseTruncatedObjectCriterionHandler contract then works from the
 * mapped entity. A new linked-entity filter needs a nested handler here, and its criterion type
 * must be listed in TrialCriteriaGroup.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.session.SessionObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack;

import java.util.function.Function;

public abstract class TrialCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	/**
	 * Fixed for all subclasses, so every nested handler below inherits the binding to
	 * TrialSearchDefinition without restating it.
	 */
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return TrialSearchDefinition.class;
	}

	public static class MobilityLabUserCriterionHandler
			extends
			TrialCriterionHandler<MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, MobilityLabUser, MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion> {
		/**
		 * Reads the user through a plain getter. The site, study and subject handlers below go
		 * through provide* methods instead.
		 */
		@Override
		public Function<Trial, MobilityLabUser> getLinkedObjectMapper() {
			return o -> o.getMobilityLabUser();
		}
	}

	public static class SessionCriterionHandler extends
			TrialCriterionHandler<SessionObjectCriterionPack.SessionObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, Session, SessionObjectCriterionPack.SessionObjectCriterion> {
		@Override
		public Function<Trial, Session> getLinkedObjectMapper() {
			return o -> o.getSession();
		}
	}

	public static class SiteCriterionHandler extends
			TrialCriterionHandler<SiteObjectCriterionPack.SiteObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, Site, SiteObjectCriterionPack.SiteObjectCriterion> {
		/**
		 * The site comes from provideSite, not a stored getter. Filtering therefore follows
		 * whatever that method returns for the trial at test time.
		 */
		@Override
		public Function<Trial, Site> getLinkedObjectMapper() {
			return o -> o.provideSite();
		}
	}

	public static class StudyCriterionHandler extends
			TrialCriterionHandler<StudyObjectCriterionPack.StudyObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, Study, StudyObjectCriterionPack.StudyObjectCriterion> {
		@Override
		public Function<Trial, Study> getLinkedObjectMapper() {
			return o -> o.provideStudy();
		}
	}

	public static class StudySubjectCriterionHandler extends
			TrialCriterionHandler<StudySubjectObjectCriterionPack.StudySubjectObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, StudySubject, StudySubjectObjectCriterionPack.StudySubjectObjectCriterion> {
		@Override
		public Function<Trial, StudySubject> getLinkedObjectMapper() {
			return o -> o.provideStudySubject();
		}
	}

	public static class TestDefinitionCriterionHandler extends
			TrialCriterionHandler<TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion>
			implements
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Trial, TestDefinition, TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion> {
		@Override
		public Function<Trial, TestDefinition> getLinkedObjectMapper() {
			// The test definition is read directly through its getter, like the user and the
			// session.
			return o -> o.getTestDefinition();
		}
	}
}
