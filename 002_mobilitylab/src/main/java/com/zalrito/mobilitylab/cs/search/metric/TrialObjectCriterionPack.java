/*
 * Lets metric searches filter by trial: the handler maps each Metric to its Trial through
 * provideTrial. The criterion it serves is the trial package's TrialObjectCriterion, a different
 * class from this pack despite the shared pack name.
 */
package com.zalrito.mobilitylab.cs.search.metric;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

import java.util.function.Function;

public class TrialObjectCriterionPack {
	public static class TrialCriterionHandler extends MetricCriterionHandler<TrialObjectCriterion> implements BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<Metric, Trial, TrialObjectCriterion> {
		@Override
		public Function<Metric, Trial> getLinkedObjectMapper() {
			return o -> o.provideTrial();
		}
	}
}
