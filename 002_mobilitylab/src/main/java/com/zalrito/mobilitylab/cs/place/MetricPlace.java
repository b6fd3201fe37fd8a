/*
 * Place and tokenizer for metrics. It supplies a new MetricSearchDefinition on each call, the
 * Metric model class and a one-word prefix, and declares no permission beyond the Auditors rule on
 * MxEntityPlace.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.search.metric.MetricSearchDefinition;

public class MetricPlace
		extends MxEntityPlace<MetricSearchDefinition> {
	@Override
	protected MetricSearchDefinition createSearchDefinition() {
		return new MetricSearchDefinition();
	}

	public static class MetricPlaceTokenizer
			extends EntityPlaceTokenizer<Metric, MetricSearchDefinition, MetricPlace> {
		@Override
		public Class<Metric> getModelClass() {
			return Metric.class;
		}

		@Override
		public String getPrefix() {
			return "metric";
		}
	}
}
