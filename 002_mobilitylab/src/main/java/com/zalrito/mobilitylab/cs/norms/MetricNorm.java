package com.zalrito.mobilitylab.cs.norms;

import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Normative values for one metric (group and name) of one test and condition, and the static store
 * of all of them: test name, then condition name, then the norms in registration order. The store is
 * filled on first use by the norm classes beside this one (MetricNormTBI_*), each of which registers
 * its test and condition with addWalkOpenEnded before adding norms to it with addNorm.
 */
public class MetricNorm {
	private static final Map<String, Map<String, List<MetricNorm>>> normStore = new LinkedHashMap<String, Map<String, List<MetricNorm>>>();

	private static boolean normsRegistered = false;

	/**
	 * Adds a norm to a test and condition registered before with addWalkOpenEnded. Norms are kept in
	 * call order; a repeated registration is added again, and lookups return the first one.
	 */
	public static synchronized void addNorm(String testName, String conditionName, MetricNorm norm) {
		Map<String, List<MetricNorm>> conditions = normStore.get(testName);
		List<MetricNorm> norms = conditions == null ? null : conditions.get(conditionName);
		if (norms == null) {
			throw new IllegalStateException("No norms registered for \"" + testName + "\" : \"" + conditionName + "\"");
		}
		norms.add(norm);
	}

	/**
	 * Registers a test and condition, so that norms can be added to it. Registering it again keeps
	 * the norms it already has.
	 */
	public static synchronized void addWalkOpenEnded(String testName, String conditionName) {
		normStore.computeIfAbsent(testName, k -> new LinkedHashMap<String, List<MetricNorm>>())
				.computeIfAbsent(conditionName, k -> new ArrayList<MetricNorm>());
	}

	/**
	 * The norm of the test's default condition (TestTypesUtil.getDefaultNormsAssignments), or null
	 * if the test has no default condition or that condition has no norm for the metric.
	 */
	public static MetricNorm getDefaultNorm(String testName, MetricDefinition metricDefinition) {
		String conditionName = TestTypesUtil.getDefaultNormsAssignments().get(testName);
		if (conditionName == null) {
			return null;
		}
		return getNorm(testName, conditionName, metricDefinition);
	}

	/**
	 * The first norm of the test and condition whose group and metric name are the definition's, or
	 * null if there is none.
	 */
	public static synchronized MetricNorm getNorm(String testName, String conditionName,
			MetricDefinition metricDefinition) {
		ensureNorms();
		Map<String, List<MetricNorm>> conditions = normStore.get(testName);
		if (conditions == null || conditions.get(conditionName) == null) {
			return null;
		}
		for (MetricNorm norm : conditions.get(conditionName)) {
			if (norm.getGroupName().equals(metricDefinition.getGroupName())
					&& norm.getMetricName().equals(metricDefinition.getName())) {
				return norm;
			}
		}
		return null;
	}

	/**
	 * The live store (test name, then condition name, then norms), filled on first use.
	 */
	public static synchronized Map<String, Map<String, List<MetricNorm>>> getNormStore() {
		ensureNorms();
		return normStore;
	}

	private static synchronized void ensureNorms() {
		if (normsRegistered) {
			return;
		}
		normsRegistered = true;
		MetricNormTBI_CoreHorizontalWalking.addCoreHorizontalWalkingCoreWalkingWithHorizontalHeadTurns();
	}

	private String groupName;

	private String metricName;

	private int nSamples;

	private Double meanNorm;

	private Double sdNorm;

	private Double[] norms;

	/**
	 * @param nSamples
	 *            the number of trials the norm was taken from
	 * @param norms
	 *            the percentiles of those trials' values, lowest first, or null if there were none
	 */
	public MetricNorm(String groupName, String metricName, int nSamples, Double meanNorm, Double sdNorm,
			Double[] norms) {
		this.groupName = groupName;
		this.metricName = metricName;
		this.nSamples = nSamples;
		this.meanNorm = meanNorm;
		this.sdNorm = sdNorm;
		this.norms = norms;
	}

	public String getGroupName() {
		return groupName;
	}

	public Double getMeanNorm() {
		return meanNorm;
	}

	public String getMetricName() {
		return metricName;
	}

	public Double[] getNorms() {
		return norms;
	}

	public int getNSamples() {
		return nSamples;
	}

	public Double getSdNorm() {
		return sdNorm;
	}
}
