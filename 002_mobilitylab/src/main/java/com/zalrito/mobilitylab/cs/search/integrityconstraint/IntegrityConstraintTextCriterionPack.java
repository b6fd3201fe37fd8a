/*
 * Pairs a text criterion handler for integrity constraints with the searchable that
 * IntegrityConstraintSearchables adds to its list.
 */
package com.zalrito.mobilitylab.cs.search.integrityconstraint;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;

public class IntegrityConstraintTextCriterionPack {
	/**
	 * Reaches IntegrityConstraintSearchDefinition through its base class. It takes on the text
	 * test through the base text-handler interface, with test receiving a constraint and the
	 * search text.
	 */
	public static class IntegrityConstraintTextCriterionHandler
			extends IntegrityConstraintCriterionHandler<TextCriterion>
			implements
			BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, IntegrityConstraint> {
		@Override
		public boolean test(IntegrityConstraint o, String text) {
			return false;
		}
	}

	public static class IntegrityConstraintTextCriterionSearchable
			extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public IntegrityConstraintTextCriterionSearchable() {
			super("REAM.DE");
		}
	}
}
