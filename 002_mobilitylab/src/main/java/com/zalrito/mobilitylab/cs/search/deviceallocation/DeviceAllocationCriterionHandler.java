/*
 * Base for criterion handlers used in device-allocation searches. Each subclass reports
 * DeviceAllocationSearchDefinition as the definition it handles, and keeps only its own matching
 * logic.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class DeviceAllocationCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DeviceAllocationSearchDefinition.class;
	}
}
