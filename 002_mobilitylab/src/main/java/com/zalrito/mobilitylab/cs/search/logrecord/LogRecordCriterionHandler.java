/*
 * Abstract base for log-record criterion handlers. It names LogRecordModelSearchDefinition as the
 * definition served, so subclasses add only their criterion-specific test.
 */
package com.zalrito.mobilitylab.cs.search.logrecord;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class LogRecordCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return (Class<? extends SearchDefinition>) LogRecordModelSearchDefinition.class;
	}
}
