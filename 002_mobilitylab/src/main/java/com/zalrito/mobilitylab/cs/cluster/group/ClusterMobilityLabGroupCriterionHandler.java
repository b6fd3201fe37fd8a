/*
 * Binds domain criterion handlers to the cluster mobility lab group search definition, so each
 * subclass only fixes its criterion type and matching test.
 */
package com.zalrito.mobilitylab.cs.cluster.group;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ClusterMobilityLabGroupCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	/**
	 * Every subclass inherits this answer, which names the group definition as the one it handles.
	 */
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ClusterMobilityLabGroupSearchDefinition.class;
	}
}
