/*
 * Lets searches over other entities filter by one test definition. The criterion carries the
 * chosen TestDefinition as its value and reports TestDefinition as its object class. Searchable
 * offers that criterion in another entity's search.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

public class TestDefinitionObjectCriterionPack {
    public static class Searchable
            extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<TestDefinitionObjectCriterion> {
        public Searchable(Class fromObjectClass) {
            // The label comes from the searching class's simple name through deInfix. Unlike the
            // study-subject searchable, no fixed name is set afterwards.
            super(CommonUtils.deInfix(fromObjectClass.getSimpleName()), TestDefinitionObjectCriterion.class);
        }
    }

    /**
     * Serializes under the type name "testdefinition" and is registered under the pair
     * TruncatedObjectCriterion and TestDefinition.
     */
    @TypeSerialization("testdefinition")
    @Registration({ TruncatedObjectCriterion.class, TestDefinition.class })
	public static class TestDefinitionObjectCriterion extends TruncatedObjectCriterion<TestDefinition> {
		public TestDefinitionObjectCriterion() {
			super();
		}

		// Sets the chosen test definition as the criterion's value straight away.
		public TestDefinitionObjectCriterion(TestDefinition t) {
			setValue(t);
		}

		@Override
		public Class<TestDefinition> getObjectClass() {
			return TestDefinition.class;
		}
	}

}
