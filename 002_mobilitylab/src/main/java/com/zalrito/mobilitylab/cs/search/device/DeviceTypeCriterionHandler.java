/*
 * Abstract handler base that, like DeviceCriterionHandler, binds every subclass to
 * DeviceSearchDefinition. It adds nothing else, so subclasses supply only the criterion-specific
 * matching.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class DeviceTypeCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return DeviceSearchDefinition.class;
	}
}
