/*
 * Checks the lookups of the shipped metric definitions: one definition found by group and name,
 * the list of a test's definitions, and the answers for a class or test that is not known.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrito.mobilitylab.RegistryScan;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The metric definitions shipped with the program, as the results pages ask for them per test.
 */
public class MetricDefinitionsUtilTest {
	@Test
	public void definitionsOfATestIncludeThoseForAllTests() {
		// The registry scan must come before the lookups; RegistryScan.ensure runs it at most once
		// per JVM.
		RegistryScan.ensure();
		MetricDefinition cadence = MetricDefinitionsUtil.getMetricDefinition("GAIT_LOWER_BI", "Cadence");
		assertNotNull(cadence);
		List<String> walk = MetricDefinitionsUtil.getMetricDefinitionsByTestName("Walk").stream()
				.map(MetricDefinition::getName).collect(Collectors.toList());
		assertTrue(walk.contains("Cadence"));
		assertTrue(walk.contains("Trial Duration"));
		// Unknown names give no exception: an unknown class answers null rather than an empty
		// list, and an unknown test answers analysis version 0.
		assertNull(MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass("Walk", "no such class"));
		assertEquals(0, (int) MetricDefinitionsUtil.getAnalysisVersion("no such test"));
	}
}
