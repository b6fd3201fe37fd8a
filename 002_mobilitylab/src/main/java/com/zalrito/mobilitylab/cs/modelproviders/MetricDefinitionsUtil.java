/*
 * Gives static access to metric definitions, metric groups and analysis versions, all supplied by
 * the registered MetricDefinitionLoader. Every getter calls ensureMetrics first, and ensureMetrics
 * reloads all three from the loader on each call. The static fields therefore only hold the most
 * recently loaded copy.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricGroup;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MetricDefinitionsUtil {
	/**
	 * A definition whose supported tests contain this value matches any test name.
	 */
	public static final String ALL_TEST_TYPES = "All";

	public interface MetricDefinitionLoader {
		public List<MetricDefinition> getMetricDefinitions();

		public List<MetricGroup> getMetricGroups();		

		public Map<String, Integer> getAnalysisVersions();
	}
	
	private static List<MetricDefinition> metricDefinitions = null;
	private static List<MetricGroup> metricGroups = null;	
	private static Map<String, Integer> analysisVersions = null;
	
	/**
	 * Only the definitions are cleared, and the next getter call reloads them through
	 * ensureMetrics anyway.
	 */
	public static synchronized void clearMetricDefinitions() {
		metricDefinitions = null;
	}
	
	public static synchronized void ensureMetrics() {
		MetricDefinitionLoader loader = Registry.impl(MetricDefinitionLoader.class);
		metricDefinitions = loader.getMetricDefinitions();
		metricGroups = loader.getMetricGroups();		
		analysisVersions = loader.getAnalysisVersions();
	}

	public static Integer getAnalysisVersion(String testType) {
		ensureMetrics();
		// A test type with no version entry reports 0.
		if ((analysisVersions.get(testType)) == null) return 0;
		return analysisVersions.get(testType);
	}

	public static Map<String, Integer> getAnalysisVersions() {
		ensureMetrics();
		return analysisVersions;
	}

	/**
	 * Matches on both group name and metric name. Duplicates are logged and the first one is
	 * returned; when nothing matches, the result is null.
	 */
	public static synchronized MetricDefinition getMetricDefinition(String groupName, String metricName) {
		ensureMetrics();
		List<MetricDefinition> found = metricDefinitions
				.stream()
				.filter(m -> m.getGroupName().equals(groupName) && m.getName().equals(metricName))
				.collect(Collectors.toList());
		if (found.size() > 1) {
			Log.getInstance()
				.logError("Found more than one MetricDefinition with group name: " + groupName + " and metric name: " + metricName);
		}
		if (found.isEmpty()) {
			return null;
		} else {
			return found.get(0);
		}
	}

	public static synchronized List<MetricDefinition> getMetricDefinitions() {
		ensureMetrics();
		return metricDefinitions;
	}

	public static synchronized List<MetricDefinition> getMetricDefinitionsByTestName(String testName) {
		ensureMetrics();
		return metricDefinitions
				.stream()
				.filter(m -> m.getSupportedTests().contains(testName) || m.getSupportedTests().contains(ALL_TEST_TYPES))
				.collect(Collectors.toList());
	}

	/**
	 * Returns null rather than an empty list when nothing matches both the test name, or "All",
	 * and the metric class.
	 */
	public static List<MetricDefinition> getMetricDefinitionsByTestNameAndClass(String testType, String metricClass) {
		ensureMetrics();
		List<MetricDefinition> found = getMetricDefinitionsByTestName(testType)
				.stream()
				.filter(m -> m.getMetricClass().equals(metricClass))
				.collect(Collectors.toList());
		if (found.isEmpty()) {
			return null;
		} else {
			return found;
		}
	}

	public static List<MetricGroup> getMetricGroups() {
		ensureMetrics();
		return metricGroups;
	}
}
