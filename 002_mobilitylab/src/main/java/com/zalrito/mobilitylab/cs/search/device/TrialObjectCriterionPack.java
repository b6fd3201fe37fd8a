/*
 * Supplies a searchable that filters on one Trial, reusing TrialObjectCriterion from the trial
 * search package. Its label is the simple name of fromObjectClass passed through
 * CommonUtils.deInfix.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

public class TrialObjectCriterionPack {
	public static class DeviceTrialSearchable extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<TrialObjectCriterion> {
		public DeviceTrialSearchable(Class fromObjectClass) {
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					TrialObjectCriterion.class);
		}
	}

}
