/*
 * Defines a criterion that selects one specific Trial, registered under TruncatedObjectCriterion
 * and Trial. Also defines the searchable that offers this criterion from other entities' searches.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialObjectCriterionPack {
	@TypeSerialization(value = "trial")
	@Registration(value = { TruncatedObjectCriterion.class, Trial.class })
	public static class TrialObjectCriterion
			extends TruncatedObjectCriterion<Trial> {
		// Leaves the value unset; the one-argument constructor sets it immediately.
		public TrialObjectCriterion() {
		}

		public TrialObjectCriterion(Trial o) {
			setValue(o);
		}

		@Override
		public Class<Trial> getObjectClass() {
			return Trial.class;
		}
	}

	public static class TrialObjectSearchable
			extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<TrialObjectCriterion> {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public TrialObjectSearchable(Class fromObjectClass) {
			// The label is the source class's simple name passed through CommonUtils.deInfix, so
			// the text shown depends on which entity's search adds this searchable.
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					TrialObjectCriterion.class);
		}
	}
}
