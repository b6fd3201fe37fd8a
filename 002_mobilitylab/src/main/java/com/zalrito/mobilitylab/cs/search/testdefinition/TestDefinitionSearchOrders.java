/*
 * Orders test-definition results by entity id, using each definition's getId() as the Long sort
 * key.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

public class TestDefinitionSearchOrders {
	
	public static class TestDefinitionIdOrder extends SearchOrder<TestDefinition, Long>{

		@Override
		public Long apply(TestDefinition t) {
			return t.getId();
		}
	}

}
