/*
 * Defines the search over TrialAnnotation entities and how it is serialized. The definition holds
 * TrialAnnotationCriteriaGroup groups, and each group's criteria may be TrialObjectCriterion or
 * TextCriterion, the two criterion types taken by the handlers in this package.
 */
package com.zalrito.mobilitylab.cs.search.trialannotation;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

@SearchDefinitionSerializationInfo("TrialAnnotation")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = TrialAnnotationSearchDefinition.TrialAnnotationCriteriaGroup.class, defaultProperty = true) })
@Registration(value = { SearchDefinitionSerializationInfo.class })
public class TrialAnnotationSearchDefinition extends
        EntitySearchDefinition.DefaultIdOrder {
    // init() runs in the no-argument constructor, so every instance built through it is set up
    // before use.
    public TrialAnnotationSearchDefinition() {
        this.init();
    }
    @Override @SuppressWarnings("unchecked")
    public <C extends Entity> Class<C> queriedEntityClass() {
        return (Class<C>) (Class) TrialAnnotation.class;
    }
    @TypeSerialization(properties = { @PropertySerialization(name = "criteria",
            defaultProperty = true, types = { TrialObjectCriterion.class, TextCriterion.class }) })
    public static class TrialAnnotationCriteriaGroup extends EntityCriteriaGroup {
    }
}
