/*
 * Describes a search over TestDefinition entities. It names TestDefinition as the queried entity
 * class, keeps criteria in TestDefinitionCriteriaGroup instances, and inherits id ordering from
 * DefaultIdOrder. The annotations let it be serialized under "TestDefinition" and registered by
 * that serialization info. A group accepts study and text criteria, which the handlers built on
 * TestDefinitionCriterionHandler evaluate.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

@SearchDefinitionSerializationInfo("TestDefinition")
@Bean
@TypeSerialization(properties = {
        @PropertySerialization(name = "criteriaGroups", types = {
                TestDefinitionSearchDefinition.TestDefinitionCriteriaGroup.class }, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class TestDefinitionSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
    public TestDefinitionSearchDefinition() {
        // The inherited init runs on every construction, including reflective construction through
        // this no-arg constructor.
        init();
    }

    @Override
    public <C extends Entity> Class<C> queriedEntityClass() {
        // The unchecked cast is correct only when the caller expects TestDefinition for C.
        return (Class<C>) TestDefinition.class;
    }

    // A new test-definition criterion type must appear in this list, in TestDefinitionSearchables
    // and in a matching handler.
    @TypeSerialization(properties = {
            @PropertySerialization(name = "criteria", defaultProperty = true, types = {com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion.class,
                    TextCriterion.class }) })
    public static class TestDefinitionCriteriaGroup extends EntityCriteriaGroup {
    }
}
