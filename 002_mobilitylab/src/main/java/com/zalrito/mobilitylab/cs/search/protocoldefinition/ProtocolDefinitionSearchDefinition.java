/*
 * Declares the search over protocol definitions. It names ProtocolDefinition as the queried
 * entity, and through its serialization annotations it limits criteria groups to one group type
 * whose criteria may be text or study criteria. The handlers in this package attach to it by
 * returning this class from handlesSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.protocoldefinition;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

@SearchDefinitionSerializationInfo("ProtocolDefinition")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = ProtocolDefinitionSearchDefinition.ProtocolDefinitionCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class ProtocolDefinitionSearchDefinition
		extends EntitySearchDefinition.DefaultIdOrder {
	// Runs the inherited setup on every construction, since this no-argument constructor is the
	// only one.
	public ProtocolDefinitionSearchDefinition() {
		init();
	}

	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		// Unchecked cast: the caller chooses C, but the class returned is always
		// ProtocolDefinition.
		return (Class<C>) ProtocolDefinition.class;
	}

	// The types list names the criterion classes that this group's criteria property is declared
	// to hold. A new criterion kind for this search is listed here, and its searchable is added in
	// ProtocolDefinitionSearchables.
	@TypeSerialization(properties = {
			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
					TextCriterion.class,
					StudyObjectCriterion.class
			}) })
	public static class ProtocolDefinitionCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
