/*
 * Builds the filters offered when searching test definitions: free text and study. Each call
 * returns a new list.
 */
package com.zalrito.mobilitylab.cs.search.testdefinition;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;

import java.util.ArrayList;
import java.util.List;

public class TestDefinitionSearchables extends FlatSearchable.HasSearchables<TestDefinition> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new TestDefinitionTextCriterionPack.TestDefinitionTextCriterionSearchable());
		searchables.add(new com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable(TestDefinition.class));
		// Passing null sorts by FlatSearchable's natural ordering, so the display order does not
		// follow the add order.
		searchables.sort(null);
		return searchables;
	}
}
