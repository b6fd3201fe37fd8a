/*
 * Describes a search over Trial entities. queriedEntityClass names Trial as the target, and the
 * constructor runs init. The annotations register the definition and make criteriaGroups, holding
 * TrialCriteriaGroup instances, its default serialized property. TrialCriteriaGroup lists the
 * criterion types a serialized trial group may contain, and TrialCriterionHandler subclasses point
 * back here through handlesSearchDefinition. Result order comes from the DefaultIdOrder base.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.session.SessionObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack;

@SearchDefinitionSerializationInfo(value = "Trial")
@Bean
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups", types = TrialSearchDefinition.TrialCriteriaGroup.class, defaultProperty = true))
@Registration(value = { SearchDefinitionSerializationInfo.class })
public class TrialSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
	// Calls init here, so callers need no separate setup step after construction.
	public TrialSearchDefinition() {
		init();
	}

	// Unchecked cast: the caller chooses C, and the result is correct only when C is Trial or a
	// supertype of Trial.
	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		return (Class<C>) Trial.class;
	}

	// The serializer is given only these types for the criteria property, so a new trial criterion
	// pack has its criterion class added to this list. TrialObjectCriterion is not among them.
	@TypeSerialization(properties = { @PropertySerialization(types = {
            SiteObjectCriterionPack.SiteObjectCriterion.class,
			StudyObjectCriterionPack.StudyObjectCriterion.class,
			StudySubjectObjectCriterionPack.StudySubjectObjectCriterion.class,
			TextCriterion.class,
			SessionObjectCriterionPack.SessionObjectCriterion.class,
			TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion.class,
			TrialLogCriterionPack.TrialLogCriterion.class,
			TrialAnalysisStatusCriterionPack.TrialAnalysisStatusCriterion.class,
			TrialIntegrityStatusCriterionPack.TrialIntegrityStatusCriterion.class,
			TrialAnalysisTristateCriterionPack.TrialAnalysisTristateCriterion.class,
			TrialIntegrityTristateCriterionPack.TrialIntegrityTristateCriterion.class,
			TrialVisibilityStatusCriterionPack.TrialVisibilityStatusCriterion.class,
			MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion.class }, name = "criteria", defaultProperty = true) })
	public static class TrialCriteriaGroup extends EntityCriteriaGroup {
	}
}
