/*
 * Base class for criterion handlers used in DomainTransformEventInfo searches. Subclasses inherit
 * handlesSearchDefinition, which names DomainTransformEventInfoSearchDefinition as the definition
 * they serve.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class DomainTransformEventInfoCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DomainTransformEventInfoSearchDefinition.class;
	}
}
