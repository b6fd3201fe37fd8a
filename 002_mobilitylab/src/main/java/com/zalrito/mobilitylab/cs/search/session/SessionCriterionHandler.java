/*
 * Base for handlers that filter sessions: it binds every subclass to SessionSearchDefinition. The
 * two nested handlers let a session search filter by linked site or by linked study. Each one only
 * supplies a mapper from a session to the linked entity, which the shared truncated-object handler
 * interface consumes, and each reuses the criterion type defined in the site or study search
 * package.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;

import java.util.function.Function;

public abstract class SessionCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return SessionSearchDefinition.class;
	}

	/**
	 * Maps a session to its site through provideSite, so a site criterion can be applied to
	 * sessions.
	 */
	public static class SiteCriterionHandler
			extends SessionCriterionHandler<SiteObjectCriterionPack.SiteObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Session, Site, SiteObjectCriterionPack.SiteObjectCriterion> {
		@Override
		public Function<Session, Site> getLinkedObjectMapper() {
			return o-> o.provideSite();
		}
	}

	/**
	 * Study counterpart of the site handler; it maps through provideStudy.
	 */
	public static class StudyCriterionHandler
			extends SessionCriterionHandler<StudyObjectCriterionPack.StudyObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Session, Study, StudyObjectCriterionPack.StudyObjectCriterion> {
		@Override
		public Function<Session, Study> getLinkedObjectMapper() {
			return o -> o.provideStudy();
		}
	}
}
