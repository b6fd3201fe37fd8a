/*
 * Filters trials on a three-state integrity validity. The handler passes each trial's
 * provideIntegrityStatus result through ValidityTristate.forIntegrityStatus. It keeps the trial
 * when the result equals the criterion's value. The searchable lists it as "Integrity validity".
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.ValidityTristate;

public class TrialIntegrityTristateCriterionPack {
	public static class TrialIntegrityTristateCriterionHandler
			extends TrialCriterionHandler<TrialIntegrityTristateCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Trial, ValidityTristate, TrialIntegrityTristateCriterion> {
		/**
		 * Same shape as the analysis tristate handler but for integrity. Which raw statuses share
		 * a tristate value is decided entirely by forIntegrityStatus.
		 */
		@Override
		public boolean test(Trial t, ValidityTristate value) {
			if (ValidityTristate.forIntegrityStatus(t.provideIntegrityStatus()) == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<ValidityTristate, TrialIntegrityTristateCriterion> {
		public Searchable() {
			super(TrialIntegrityTristateCriterion.class, ValidityTristate.class, "Integrity validity", "");
		}
	}

	/**
	 * The type name "integritytristate" keeps this apart from the "integrity" criterion in
	 * serialized searches.
	 */
	@TypeSerialization(value = "integritytristate", properties = @PropertySerialization(
			 name = "value", defaultProperty = true, types = ValidityTristate.class))
	public static class TrialIntegrityTristateCriterion extends BaseEnumCriterion<ValidityTristate> {
	}
}
