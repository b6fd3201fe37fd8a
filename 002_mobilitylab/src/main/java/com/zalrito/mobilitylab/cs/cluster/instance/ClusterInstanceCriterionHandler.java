/*
 * Binds domain criterion handlers to the cluster instance search definition, so each subclass only
 * fixes its criterion type and matching test.
 */
package com.zalrito.mobilitylab.cs.cluster.instance;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ClusterInstanceCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	/**
	 * Every subclass inherits this answer, which names the instance definition as the one it
	 * handles.
	 */
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ClusterInstanceSearchDefinition.class;
	}
}
