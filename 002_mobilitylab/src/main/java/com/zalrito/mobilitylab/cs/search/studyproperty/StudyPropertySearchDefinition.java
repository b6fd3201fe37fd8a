/*
 * Describes a search over StudyProperty entities. Its annotations register it for serialization
 * under the name StudyProperty and allow StudyPropertyCriteriaGroup as the type of its
 * criteriaGroups. That group's criteria may be text or study criteria, which matches the two
 * handler subclasses in this package. Result ordering comes from the inherited id-order base.
 */
package com.zalrito.mobilitylab.cs.search.studyproperty;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

@SearchDefinitionSerializationInfo("StudyProperty")
@Bean
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups",
    types = StudyPropertySearchDefinition.StudyPropertyCriteriaGroup.class, defaultProperty = true))
@Registration(SearchDefinitionSerializationInfo.class)
public class StudyPropertySearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
  public StudyPropertySearchDefinition() {
    // The inherited setup runs on every construction, and this is the only constructor.
    init();
  }

  @Override
  public <C extends Entity> Class<C> queriedEntityClass() {
    // The raw cast is needed because the caller chooses C, so StudyProperty.class cannot be typed
    // as Class<C> without it.
    return (Class) StudyProperty.class;
  }

  /**
   * Lists the criterion types a group's criteria may hold; keep it in step with the searchables
   * and handlers for StudyProperty.
   */
  @TypeSerialization(properties = { @PropertySerialization(name = "criteria",
      defaultProperty = true,
      types = { TextCriterion.class,
          StudyObjectCriterion.class }) })
  public static class StudyPropertyCriteriaGroup extends EntityCriteriaGroup {
  }
}
