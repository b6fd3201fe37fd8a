/*
 * Ties criterion handlers to metric searches: each concrete subclass, such as the text and trial
 * handlers, inherits a fixed answer naming MetricSearchDefinition as the definition it serves.
 */
package com.zalrito.mobilitylab.cs.search.metric;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class MetricCriterionHandler<SC extends SearchCriterion> extends DomainCriterionHandler<SC> {
	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return MetricSearchDefinition.class;
	}
}
