/*
 * Declares the StudyMembership search: queriedEntityClass names StudyMembership as the entity
 * searched, and the annotations tag the definition with the name StudyMembership and fix which
 * group and criterion types its serialized form may hold. StudyMembershipCriteriaGroup admits the
 * text criterion and five object criteria, for site, user, role, study and subject. The text
 * criterion is handled in StudyMembershipTextCriterionPack and the object criteria by the nested
 * handlers in StudyMembershipCriterionHandler, which map a membership to the linked entity.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack;

@TypeSerialization(properties = { @PropertySerialization(name = "criteriaGroups", defaultProperty = true, types = {
		StudyMembershipSearchDefinition.StudyMembershipCriteriaGroup.class }) })
@SearchDefinitionSerializationInfo("StudyMembership")
@Registration({ SearchDefinitionSerializationInfo.class })
@Bean
public class StudyMembershipSearchDefinition
		extends
		EntitySearchDefinition.DefaultIdOrder {
	public StudyMembershipSearchDefinition() {
		// Runs the inherited init() for every instance built through this constructor.
		init();
	}

	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		// The cast through raw Class returns the fixed StudyMembership class as whatever C the
		// caller expects, with no runtime check.
		return (Class<C>) (Class) StudyMembership.class;
	}
	// A criterion class added to StudyMembershipCriterionHandler is declared for the criteria
	// property only once it is also listed in these types.
	@TypeSerialization(properties = {

			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
			TextCriterion.class, SiteObjectCriterionPack.SiteObjectCriterion.class,
					MobilityLabUserObjectCriterionPack.MobilityLabUserObjectCriterion.class,
					StudyRoleObjectCriterionPack.StudyRoleObjectCriterion.class,
					StudyObjectCriterionPack.StudyObjectCriterion.class,
					StudySubjectObjectCriterionPack.StudySubjectObjectCriterion.class }) })
	public static class StudyMembershipCriteriaGroup
			extends
			EntityCriteriaGroup {
	}
}
