/*
 * Ties criterion handlers to the integrity-constraint search. The abstract base names
 * IntegrityConstraintSearchDefinition as the definition every subclass handles. The nested handler
 * serves the test-definition object criterion by mapping each IntegrityConstraint to its linked
 * TestDefinition, and leaves the rest of the handling to the truncated-object handler interface.
 */
package com.zalrito.mobilitylab.cs.search.integrityconstraint;

import cc.alcina.framework.common.client.domain.search.DomainCriterionHandler;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack;

import java.util.function.Function;

public abstract class IntegrityConstraintCriterionHandler<SC extends SearchCriterion>
		extends DomainCriterionHandler<SC> {
	@Override
	public Class<? extends SearchDefinition> handlesSearchDefinition() {
		return (Class<? extends SearchDefinition>) IntegrityConstraintSearchDefinition.class;
	}

	/**
	 * Handles TestDefinitionObjectCriterion for integrity constraints. Only the linked-object
	 * mapper is written here; the base class supplies the search definition.
	 */
	public static class TestDefinitionCriterionHandler
			extends IntegrityConstraintCriterionHandler<TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<IntegrityConstraint, TestDefinition, TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion> {
		@Override
		public Function<IntegrityConstraint, TestDefinition>
				getLinkedObjectMapper() {
			// Each constraint maps to its own test definition, so the criterion is judged against
			// that single linked object.
			return o -> o.getTestDefinition();
		}
	}
}
