/*
 * Declares the Study search: queriedEntityClass names Study as the entity searched, and the
 * annotations tag the definition with the name Study and fix which group and criterion types its
 * serialized form may hold. StudyCriteriaGroup admits only TextCriterion, which
 * StudyTextCriterionPack both offers and handles.
 */
package com.zalrito.mobilitylab.cs.search.study;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.Study;

@TypeSerialization(properties = { @PropertySerialization(name = "criteriaGroups", defaultProperty = true, types = {
		StudySearchDefinition.StudyCriteriaGroup.class }) })
@SearchDefinitionSerializationInfo("Study")
@Registration({ SearchDefinitionSerializationInfo.class })
@Bean
public class StudySearchDefinition
		extends
		EntitySearchDefinition.DefaultIdOrder {
	public StudySearchDefinition() {
		// Runs the inherited init() for every instance built through this constructor.
		init();
	}

	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		// The cast through raw Class returns the fixed Study class as whatever C the caller
		// expects, with no runtime check.
		return (Class<C>) (Class) Study.class;
	}
	// A criterion class is declared for the criteria property only once it appears in this types
	// list.
	@TypeSerialization(properties = {

			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
			TextCriterion.class }) })
	public static class StudyCriteriaGroup
			extends
			EntityCriteriaGroup {
	}
}
