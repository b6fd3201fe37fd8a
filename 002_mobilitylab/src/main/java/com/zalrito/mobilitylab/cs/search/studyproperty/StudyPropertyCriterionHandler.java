/*
 * Base for StudyProperty criterion handlers: each subclass reports StudyPropertySearchDefinition
 * as the definition it handles, so the text and study handlers in this package share one binding.
 */
package com.zalrito.mobilitylab.cs.search.studyproperty;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class StudyPropertyCriterionHandler<SC extends SearchCriterion> extends
    DomainCriterionHandler<SC> {
  @Override
  public Class<? extends SearchDefinition> handlesSearchDefinition() {
    return (Class) StudyPropertySearchDefinition.class;
  }
}
