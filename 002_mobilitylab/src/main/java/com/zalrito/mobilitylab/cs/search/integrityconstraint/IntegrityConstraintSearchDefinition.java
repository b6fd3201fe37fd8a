/*
 * Declares the serializable search definition for IntegrityConstraint entities. The class
 * annotations register it under the serialization name "IntegrityConstraint" and limit its
 * criteriaGroups property to the nested group type. That group's own annotation lists the
 * criterion types it may hold: the test-definition object criterion and the text criterion.
 * Ordering comes from the DefaultIdOrder base.
 */
package com.zalrito.mobilitylab.cs.search.integrityconstraint;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack;

@SearchDefinitionSerializationInfo("IntegrityConstraint")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = IntegrityConstraintSearchDefinition.IntegrityConstraintCriteriaGroup.class, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class IntegrityConstraintSearchDefinition
		extends EntitySearchDefinition.DefaultIdOrder {
	// init() runs in the no-argument constructor, so every instance gets the base setup, however
	// it is created.
	public IntegrityConstraintSearchDefinition() {
		init();
	}

	// Names the entity class the search queries; the unchecked cast lets the caller's generic C
	// accept it.
	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		return (Class<C>) IntegrityConstraint.class;
	}

	// A criterion type missing from this list cannot be serialized inside the group, so any
	// criterion added to IntegrityConstraintSearchables must be added here too.
	@TypeSerialization(properties = {
			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
					TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion.class,
					TextCriterion.class }) })
	public static class IntegrityConstraintCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
