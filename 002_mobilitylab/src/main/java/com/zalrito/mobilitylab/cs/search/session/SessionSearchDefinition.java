/*
 * Declares the search over sessions, with Session as the queried entity. Its serialization
 * annotations restrict criteria groups to SessionCriteriaGroup, whose criteria may be text, study,
 * study subject, site, visit validity, visit validity tristate or visibility status criteria. The
 * handlers in this package report this class from handlesSearchDefinition, and SessionSearchables
 * offers a searchable for each of these seven criterion kinds.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectCriterion;

@SearchDefinitionSerializationInfo("Session")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = SessionSearchDefinition.SessionCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class SessionSearchDefinition
		extends EntitySearchDefinition.DefaultIdOrder {
	// Runs the inherited setup on every construction, since this is the class's only constructor.
	public SessionSearchDefinition() {
		init();
	}

	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		// Unchecked cast to the caller's type parameter; the class returned is always Session.
		return (Class<C>) Session.class;
	}

	// To add a criterion kind, list it here and also add its searchable in SessionSearchables. The
	// two lists currently correspond one to one.
	@TypeSerialization(properties = {
			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
					TextCriterion.class,
					StudyObjectCriterionPack.StudyObjectCriterion.class,
					StudySubjectObjectCriterion.class,
					SiteObjectCriterionPack.SiteObjectCriterion.class,
					SessionVisitValidityCriterionPack.SessionVisitValidityCriterion.class,
					SessionVisitValidityTristateCriterionPack.SessionVisitValidityTristateCriterion.class,
					SessionVisibilityStatusCriterionPack.SessionVisibilityStatusCriterion.class
			}) })
	public static class SessionCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
