/*
 * Base for test-definition criterion handlers: each subclass inherits a handlesSearchDefinition
 * that returns TestDefinitionSearchDefinition, so it applies only to test-definition searches.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

public abstract class TestDefinitionCriterionHandler<SC extends SearchCriterion> extends DomainCriterionHandler<SC> {

    @Override
    public Class<? extends SearchDefinition> handlesSearchDefinition() {
        return TestDefinitionSearchDefinition.class;
    }
}
