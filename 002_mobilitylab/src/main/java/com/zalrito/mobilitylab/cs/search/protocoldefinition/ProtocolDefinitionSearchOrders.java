/*
 * Provides a sort key for protocol definitions: the ID order maps each entity to its Long id, so
 * results are ordered by id.
 */
package com.zalrito.mobilitylab.cs.search.protocoldefinition;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;

public class ProtocolDefinitionSearchOrders {
	public static class ProtocolDefinitionIdOrder
			extends SearchOrder<ProtocolDefinition, Long> {
		@Override
		public Long apply(ProtocolDefinition t) {
			return t.getId();
		}
	}
}
