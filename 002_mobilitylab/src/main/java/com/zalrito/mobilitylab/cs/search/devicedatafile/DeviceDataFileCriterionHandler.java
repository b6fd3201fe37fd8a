/*
 * Base class for criterion handlers that filter DeviceDataFile searches; each subclass inherits a
 * handlesSearchDefinition that reports DeviceDataFileSearchDefinition as the definition it serves.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class DeviceDataFileCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DeviceDataFileSearchDefinition.class;
	}
}
