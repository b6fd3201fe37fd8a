/*
 * Base for domain criterion handlers on cluster site searches. Subclasses choose the criterion
 * type and inherit the tie to the site search definition.
 */
package com.zalrito.mobilitylab.cs.cluster.site;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ClusterSiteCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	/**
	 * Reports the search definition class whose criteria this handler serves.
	 */
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ClusterSiteSearchDefinition.class;
	}
}
