/*
 * Describes searches over MobilityLabGroup entities. It names MobilityLabGroup as the queried
 * entity, and its serialization annotations allow only MobilityLabGroupCriteriaGroup groups, whose
 * criteria may only be text criteria. Registration under SearchDefinitionSerializationInfo pairs
 * it with the serialized name MobilityLabGroup.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabgroup;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;

@SearchDefinitionSerializationInfo("MobilityLabGroup")
@Bean
@TypeSerialization(properties = { @PropertySerialization(name = "criteriaGroups", types = MobilityLabGroupSearchDefinition.MobilityLabGroupCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class MobilityLabGroupSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
	public MobilityLabGroupSearchDefinition() {
		// The only constructor calls the inherited init, so every instance has run it, however it
		// was created.
		init();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <C extends Entity> Class<C> queriedEntityClass() {
		// The raw Class cast lets MobilityLabGroup.class satisfy any caller-chosen C; it is
		// unchecked, so a mismatch surfaces only where the class is used.
		return (Class<C>) (Class) MobilityLabGroup.class;
	}

	@TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = {
			TextCriterion.class }) })
	public static class MobilityLabGroupCriteriaGroup extends EntityCriteriaGroup {
	}
}
