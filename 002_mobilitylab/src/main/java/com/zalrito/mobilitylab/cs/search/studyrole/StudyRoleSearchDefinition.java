/*
 * Describes a search over StudyRole entities. Its annotations register it for serialization under
 * the name StudyRole and allow StudyRoleCriteriaGroup as the type of its criteriaGroups. That
 * group's criteria may be study or text criteria, which matches the two handler subclasses in this
 * package. Result ordering comes from the inherited id-order base.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

@SearchDefinitionSerializationInfo("StudyRole")
@Bean
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups",
    types = StudyRoleSearchDefinition.StudyRoleCriteriaGroup.class, defaultProperty = true))
@Registration(SearchDefinitionSerializationInfo.class)
public class StudyRoleSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
  public StudyRoleSearchDefinition() {
    // The inherited setup runs on every construction, and this is the only constructor.
    init();
  }

  @Override
  public <C extends Entity> Class<C> queriedEntityClass() {
    // The raw cast is needed because the caller chooses C, so StudyRole.class cannot be typed as
    // Class<C> without it.
    return (Class) StudyRole.class;
  }

  /**
   * Lists the criterion types a group's criteria may hold; keep it in step with the StudyRole
   * searchables and handlers.
   */
  @TypeSerialization(properties = { @PropertySerialization(name = "criteria",
      defaultProperty = true,
      types = { StudyObjectCriterion.class,
          TextCriterion.class }) })
  public static class StudyRoleCriteriaGroup extends EntityCriteriaGroup {
  }
}
