/*
 * Base for domain criterion handlers on cluster study membership searches. Subclasses pick the
 * criterion type and inherit the binding to the membership search definition.
 */
package com.zalrito.mobilitylab.cs.cluster.membership;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ClusterStudyMembershipCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	/**
	 * Reports the search definition class whose criteria this handler serves.
	 */
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ClusterStudyMembershipSearchDefinition.class;
	}
}
