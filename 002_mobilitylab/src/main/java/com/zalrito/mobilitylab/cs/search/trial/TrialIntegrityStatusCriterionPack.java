/*
 * Lets trial searches filter on integrity status. The criterion stores a
 * Trial.TrialIntegrityStatus, and the handler keeps trials whose provideIntegrityStatus result
 * equals it. The searchable exposes it under the label "TrialIntegrityStatus".
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialIntegrityStatusCriterionPack {
	public static class TrialIntegrityStatusCriterionHandler
			extends TrialCriterionHandler<TrialIntegrityStatusCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Trial, Trial.TrialIntegrityStatus, TrialIntegrityStatusCriterion> {
		/**
		 * The status comes from provideIntegrityStatus rather than a stored getter as for analysis
		 * status, so matching follows what that method computes at test time.
		 */
		@Override
		public boolean test(Trial t, Trial.TrialIntegrityStatus value) {
			if (t.provideIntegrityStatus() == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<Trial.TrialIntegrityStatus, TrialIntegrityStatusCriterion> {
		public Searchable() {
			super(TrialIntegrityStatusCriterion.class, Trial.TrialIntegrityStatus.class, "TrialIntegrityStatus", "");
		}
	}

	/**
	 * Serialized as "integrity", with the status as the default property "value".
	 */
	@TypeSerialization(value = "integrity", properties = @PropertySerialization(
			name = "value", defaultProperty = true, types = Trial.TrialIntegrityStatus.class))
	public static class TrialIntegrityStatusCriterion extends BaseEnumCriterion<Trial.TrialIntegrityStatus> {
	}
}
