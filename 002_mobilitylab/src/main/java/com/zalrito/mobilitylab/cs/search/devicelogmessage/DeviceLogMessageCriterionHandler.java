/*
 * Base class for criterion handlers used in device log message searches. Each subclass inherits
 * handlesSearchDefinition, which ties the handler to DeviceLogMessageSearchDefinition so it serves
 * that definition's criteria.
 */
package com.zalrito.mobilitylab.cs.search.devicelogmessage;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class DeviceLogMessageCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DeviceLogMessageSearchDefinition.class;
	}
}
