/*
 * Place and tokenizer for protocol definitions, under the Auditors rule on MxEntityPlace. The
 * place creates a new ProtocolDefinitionSearchDefinition on each call, and the tokenizer pairs
 * ProtocolDefinition with a camelCase prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.search.protocoldefinition.ProtocolDefinitionSearchDefinition;

public class ProtocolDefinitionPlace
		extends MxEntityPlace<ProtocolDefinitionSearchDefinition> {
	/**
	 * Returns a fresh definition each time, so no instance is shared between calls.
	 */
	@Override
	protected ProtocolDefinitionSearchDefinition createSearchDefinition() {
		return new ProtocolDefinitionSearchDefinition();
	}

	public static class ProtocolDefinitionPlaceTokenizer
			extends
			EntityPlaceTokenizer<ProtocolDefinition, ProtocolDefinitionSearchDefinition, ProtocolDefinitionPlace> {
		@Override
		public Class<ProtocolDefinition> getModelClass() {
			return ProtocolDefinition.class;
		}

		@Override
		public String getPrefix() {
			return "protocolDefinition";
		}
	}
}
