/*
 * Place and tokenizer for integrity constraints. The place builds a new
 * IntegrityConstraintSearchDefinition on each call under the Auditors rule from MxEntityPlace, and
 * the tokenizer maps IntegrityConstraint to its token prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.search.integrityconstraint.IntegrityConstraintSearchDefinition;

public class IntegrityConstraintPlace
		extends MxEntityPlace<IntegrityConstraintSearchDefinition> {
	@Override
	protected IntegrityConstraintSearchDefinition createSearchDefinition() {
		return new IntegrityConstraintSearchDefinition();
	}

	public static class IntegrityConstraintPlaceTokenizer
			extends
			EntityPlaceTokenizer<IntegrityConstraint, IntegrityConstraintSearchDefinition, IntegrityConstraintPlace> {
		@Override
		public Class<IntegrityConstraint> getModelClass() {
			return IntegrityConstraint.class;
		}

		@Override
		public String getPrefix() {
			// Dot-separated like device.log.message, not camelCase.
			return "integrity.constraint";
		}
	}
}
