/*
 * Base for criterion handlers of cluster study searches. It names ClusterStudySearchDefinition as
 * the definition it handles, so each subclass only has to supply its matching logic.
 */
package com.zalrito.mobilitylab.cs.cluster.study;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ClusterStudyCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ClusterStudySearchDefinition.class;
	}
}
