/*
 * Declares the search definition for DomainTransformEventInfo, which is a Bindable rather than an
 * entity, so the queried class is named through queriedBindableClass. The serialization
 * annotations limit its groups to DomainTransformEventInfoCriteriaGroup and the criteria inside
 * each group to five listed types.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.LongCriterion;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;

/**
 * groupingParameters is marked ignore, so it is left out of the serialized form; criteriaGroups is
 * the default property.
 */
@SearchDefinitionSerializationInfo("DomainTransformEventInfo")
@Bean
@TypeSerialization(properties = { @PropertySerialization(name = "criteriaGroups", types = {
		DomainTransformEventInfoSearchDefinition.DomainTransformEventInfoCriteriaGroup.class }, defaultProperty = true),
		@PropertySerialization(name = "groupingParameters", ignore = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class DomainTransformEventInfoSearchDefinition
		extends BindableSearchDefinition {
	// Calls the inherited init() each time an instance is created, before any criteria are added.
	public DomainTransformEventInfoSearchDefinition() {
		init();
	}

	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return DomainTransformEventInfo.class;
	}

	// Lists the criterion types accepted in a group's serialized criteria. NewStringValueCriterion
	// is listed separately from TextCriterion, its superclass, because it carries its own
	// serialization name.
	@TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true,
			types = { TextCriterion.class,
					ClassRefImplObjectCriterionPack.ClassRefImplObjectCriterion.class,
					ArchiveCriterionPack.ArchiveCriterion.class,
					NewStringValueCriterion.class,
					LongCriterion.class }) })
	public static class DomainTransformEventInfoCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
