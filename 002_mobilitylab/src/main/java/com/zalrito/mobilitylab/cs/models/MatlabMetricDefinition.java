package com.zalrito.mobilitylab.cs.models;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.metric.MetricDefinitionLoaderJs;

/**
 * The metric definitions that the analysis programs compute (metric_definitions.json, read by
 * MetricDefinitionLoaderJs).
 */
public class MatlabMetricDefinition {
	/**
	 * Registers their loader, which the start-up registry scan has not reached yet when the model
	 * provider is created, and loads them.
	 */
	public static void registerMetrics() {
		Registry.register().add(MetricDefinitionLoaderJs.class);
		MetricDefinitionsUtil.ensureMetrics();
	}
}
