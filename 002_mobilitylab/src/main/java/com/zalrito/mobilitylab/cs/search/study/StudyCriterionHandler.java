/*
 * Base for handlers that apply one criterion type SC to Study searches; handlesSearchDefinition
 * reports StudySearchDefinition, so every subclass is tied to that definition.
 */
package com.zalrito.mobilitylab.cs.search.study;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class StudyCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return (Class) StudySearchDefinition.class;
	}
}
