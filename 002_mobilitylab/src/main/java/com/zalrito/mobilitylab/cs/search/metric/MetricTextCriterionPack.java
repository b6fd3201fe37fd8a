/*
 * Pairs a metric text criterion handler with the searchable that MetricSearchables offers; through
 * MetricCriterionHandler, the handler serves MetricSearchDefinition searches.
 */
package com.zalrito.mobilitylab.cs.search.metric;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Metric;

public class MetricTextCriterionPack {
	public static class MetricTextCriterionHandler extends MetricCriterionHandler<TextCriterion> implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, Metric> {
		@Override
		public boolean test(Metric o, String text) {
			// text search matches no metric
			return false;
		}
	}

	public static class MetricTextCriterionSearchable extends BaseTextCriterionPack.BaseTextCriterionSearchable {
		public MetricTextCriterionSearchable() {
			super("");
		}
	}
}
