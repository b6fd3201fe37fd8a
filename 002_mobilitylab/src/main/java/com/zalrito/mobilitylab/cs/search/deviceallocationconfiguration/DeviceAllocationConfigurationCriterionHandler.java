/*
 * Base for criterion handlers used in device-allocation-configuration searches. Each subclass
 * reports DeviceAllocationConfigurationSearchDefinition as its definition and adds only its own
 * test.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class DeviceAllocationConfigurationCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DeviceAllocationConfigurationSearchDefinition.class;
	}
}
