/*
 * Contract for a test type catalogue: test type names, their test definitions and a map from test
 * name to its default norm condition.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.List;
import java.util.Map;

public interface TestTypes {
	public Map<String, String> getDefaultNormAssignments();

	public List<TestDefinition> getTestDefinitions();

	public List<String> getTestTypes();
}
