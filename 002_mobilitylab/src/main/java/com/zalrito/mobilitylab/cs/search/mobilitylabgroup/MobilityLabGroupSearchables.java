/*
 * Builds the searchables offered for groups, which is only the text searchable, matching the
 * text-only criteria that MobilityLabGroupSearchDefinition accepts.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabgroup;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;

import java.util.ArrayList;
import java.util.List;

public class MobilityLabGroupSearchables extends FlatSearchable.HasSearchables<MobilityLabGroup> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new MobilityLabGroupTextCriterionPack.MobilityLabGroupTextCriterionSearchable());
		// With one element, the natural-order sort changes nothing.
		searchables.sort(null);
		return searchables;
	}
}
