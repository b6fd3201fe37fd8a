/*
 * Lets trial searches filter on a three-state validity derived from the analysis status, not on
 * the raw status. The handler maps each trial's status through ValidityTristate.forAnalysisStatus
 * and compares the result with the criterion's value. The searchable lists it as "Analysis
 * validity".
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.ValidityTristate;

public class TrialAnalysisTristateCriterionPack {
	public static class TrialAnalysisTristateCriterionHandler
			extends TrialCriterionHandler<TrialAnalysisTristateCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Trial, ValidityTristate, TrialAnalysisTristateCriterion> {
		/**
		 * The mapping runs for each trial at test time, so a change to forAnalysisStatus changes
		 * which trials match. Stored criteria do not need to change.
		 */
		@Override
		public boolean test(Trial t, ValidityTristate value) {
			if (ValidityTristate.forAnalysisStatus(t.getAnalysisStatus()) == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<ValidityTristate, TrialAnalysisTristateCriterion> {
		public Searchable() {
			super(TrialAnalysisTristateCriterion.class, ValidityTristate.class, "Analysis validity", "");
		}
	}

	/**
	 * The type name "analysistristate" differs from the plain status criterion's "analysis", so
	 * the two serialize as separate criterion types.
	 */
	@TypeSerialization(value = "analysistristate", properties = @PropertySerialization(
			 name = "value", defaultProperty = true, types = ValidityTristate.class))
	public static class TrialAnalysisTristateCriterion extends BaseEnumCriterion<ValidityTristate> {
	}
}
