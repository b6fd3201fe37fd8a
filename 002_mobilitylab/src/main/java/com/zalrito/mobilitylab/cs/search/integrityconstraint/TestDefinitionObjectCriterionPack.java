/*
 * Lets an integrity-constraint search filter by a test-definition criterion: the nested handler
 * accepts the criterion type from the testdefinition search package, maps each IntegrityConstraint
 * to its TestDefinition, and builds its filter through the inherited getFilter0.
 */
package com.zalrito.mobilitylab.cs.search.integrityconstraint;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.function.Function;

/**
 * Contains BaseTruncatedObjectCriterionHandler for TestDefinitionCriteria
 */
public class TestDefinitionObjectCriterionPack {
	/**
	 * The criterion types are written fully qualified because their outer class has the same
	 * simple name as this file's class, so importing them would clash.
	 */
	public static class TestDefinitionCriterionHandler
			extends IntegrityConstraintCriterionHandler<com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion>
			implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<IntegrityConstraint, TestDefinition> {
		@Override
		public DomainFilter getFilter(com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion sc) {
			return getFilter0(sc);
		}

		public Function<IntegrityConstraint, TestDefinition> getLinkedObjectMapper() {
			// The mapper just reads the constraint's own test definition and performs no lookup of
			// its own.
			return o -> o.getTestDefinition();
		}

		public Class<com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion> handlesSearchCriterion() {
			return com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack.TestDefinitionObjectCriterion.class;
		}
	}
}
