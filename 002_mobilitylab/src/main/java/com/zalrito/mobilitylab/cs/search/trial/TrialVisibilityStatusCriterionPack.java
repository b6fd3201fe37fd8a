/*
 * Lets trial searches filter on visibility. The criterion holds a Trial.VisibilityStatus, and the
 * handler keeps a trial whose provideVisibilityStatus result equals it. The searchable shows it as
 * "Trial visibility".
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Trial;

public class TrialVisibilityStatusCriterionPack {
	public static class TrialVisibilityStatusCriterionHandler
			extends TrialCriterionHandler<TrialVisibilityStatusCriterion>
			implements BaseEnumCriterionPack.BaseEnumCriterionHandler<Trial, Trial.VisibilityStatus, TrialVisibilityStatusCriterion> {
		/**
		 * Compares enum constants by identity. A null value matches only trials whose computed
		 * visibility is null.
		 */
		@Override
		public boolean test(Trial t, Trial.VisibilityStatus value) {
			if (t.provideVisibilityStatus() == value) {
				return true;
			}
			return false;
		}
	}

	public static class Searchable
			extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<Trial.VisibilityStatus, TrialVisibilityStatusCriterion> {
		public Searchable() {
			super(TrialVisibilityStatusCriterion.class, Trial.VisibilityStatus.class, "Trial visibility", "");
		}
	}

	/**
	 * Serialized as "visibility", with the status as the default property "value".
	 */
	@TypeSerialization(value = "visibility", properties = @PropertySerialization(
			name = "value", defaultProperty = true, types = Trial.VisibilityStatus.class))
	public static class TrialVisibilityStatusCriterion extends BaseEnumCriterion<Trial.VisibilityStatus> {
	}
}
