/*
 * Lets trial searches filter on a trial's analysis status. The criterion holds the chosen
 * Trial.TrialAnalysisStatus. The handler keeps a trial only when its analysis status equals that
 * value. The searchable offers the criterion under the label "TrialAnalysisStatus".
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialAnalysisStatusCriterionPack {
	public static class TrialAnalysisStatusCriterionHandler
			extends TrialCriterionHandler<TrialAnalysisStatusCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Trial, Trial.TrialAnalysisStatus, TrialAnalysisStatusCriterion> {
		/**
		 * Uses ==, which compares enum constants by identity. A trial with a null analysis status
		 * matches only a null value.
		 */
		@Override
		public boolean test(Trial t, Trial.TrialAnalysisStatus value) {
			if (t.getAnalysisStatus() == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<Trial.TrialAnalysisStatus, TrialAnalysisStatusCriterion> {
		public Searchable() {
			super(TrialAnalysisStatusCriterion.class, Trial.TrialAnalysisStatus.class, "TrialAnalysisStatus", "");
		}
	}

	/**
	 * Serialized under the type name "analysis", with the chosen status stored as the default
	 * property "value".
	 */
	@TypeSerialization(value = "analysis", properties = @PropertySerialization(
			name = "value", defaultProperty = true, types = Trial.TrialAnalysisStatus.class))
	public static class TrialAnalysisStatusCriterion extends BaseEnumCriterion<Trial.TrialAnalysisStatus> {
	}
}
