/*
 * Lists the search fields offered for Study: only the text criterion searchable, whose matching
 * lives in StudyTextCriterionPack.
 */
package com.zalrito.mobilitylab.cs.search.study;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.Study;

import java.util.ArrayList;
import java.util.List;

public class StudySearchables extends FlatSearchable.HasSearchables<Study> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> results = new ArrayList<>();
		results.add(new StudyTextCriterionPack.StudyTextCriterionSearchable());
		// Natural-order sort; with one element nothing moves.
		results.sort(null);
		return results;
	}
}
