/*
 * Base for criterion handlers that filter protocol definitions: every subclass reports
 * ProtocolDefinitionSearchDefinition as the search definition it serves and supplies only its own
 * matching logic.
 */
package com.zalrito.mobilitylab.cs.search.protocoldefinition;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class ProtocolDefinitionCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return ProtocolDefinitionSearchDefinition.class;
	}
}
