/*
 * Base for StudyRole criterion handlers: each subclass reports StudyRoleSearchDefinition as the
 * definition it handles, so the text and study handlers in this package share one binding.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class StudyRoleCriterionHandler<SC extends SearchCriterion> extends
    DomainCriterionHandler<SC> {
  @Override
  public Class<? extends SearchDefinition> handlesSearchDefinition() {
    return (Class) StudyRoleSearchDefinition.class;
  }
}
