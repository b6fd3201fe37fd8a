/*
 * Builds the searchable fields offered for protocol definitions, a free-text searchable and a
 * study link searchable, and returns them sorted.
 */
package com.zalrito.mobilitylab.cs.search.protocoldefinition;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class ProtocolDefinitionSearchables
		extends FlatSearchable.HasSearchables<ProtocolDefinition> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables
				.add(new ProtocolDefinitionTextCriterionPack.ProtocolDefinitionTextCriterionSearchable());
		searchables.add(new StudyObjectSearchable(ProtocolDefinition.class));
		// sort(null) uses the elements' natural ordering, so FlatSearchable must be Comparable or
		// this throws ClassCastException; the add order matters only among equal elements.
		searchables.sort(null);
		return searchables;
	}
}
