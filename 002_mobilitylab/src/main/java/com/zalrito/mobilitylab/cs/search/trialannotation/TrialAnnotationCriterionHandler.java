/*
 * Base for search criterion handlers over TrialAnnotation: each subclass is bound to
 * TrialAnnotationSearchDefinition, so its criteria apply only within that search.
 */
package com.zalrito.mobilitylab.cs.search.trialannotation;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class TrialAnnotationCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return TrialAnnotationSearchDefinition.class;
	}
}
