/*
 * Builds the searchable fields offered for integrity constraints: a text searchable and a
 * test-definition object searchable bound to IntegrityConstraint.
 */
package com.zalrito.mobilitylab.cs.search.integrityconstraint;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class IntegrityConstraintSearchables
		extends FlatSearchable.HasSearchables<IntegrityConstraint> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(
				new IntegrityConstraintTextCriterionPack.IntegrityConstraintTextCriterionSearchable());
		searchables.add(
				new TestDefinitionObjectCriterionPack.Searchable(IntegrityConstraint.class));
		// sort(null) uses the searchables' natural ordering, so the returned order comes from
		// their Comparable implementation, not from the order they were added.
		searchables.sort(null);
		return searchables;
	}
}
