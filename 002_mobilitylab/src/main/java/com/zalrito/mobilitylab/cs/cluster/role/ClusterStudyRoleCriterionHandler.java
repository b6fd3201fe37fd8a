/*
 * Base for domain criterion handlers on cluster study role searches. Subclasses fix the criterion
 * type and inherit the link to the role search definition.
 */
package com.zalrito.mobilitylab.cs.cluster.role;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ClusterStudyRoleCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	/**
	 * Reports the search definition class whose criteria this handler serves.
	 */
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ClusterStudyRoleSearchDefinition.class;
	}
}
