/*
 * Base for criterion handlers on group searches; every subclass, such as the group text handler,
 * reports MobilityLabGroupSearchDefinition as the definition it handles, so the two stay paired.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabgroup;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class MobilityLabGroupCriterionHandler<SC extends SearchCriterion> extends DomainCriterionHandler<SC> {
	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return MobilityLabGroupSearchDefinition.class;
	}
}
