/*
 * Builds the list of filters a user can add to a trial search, and renames one criterion for
 * display. Searchables for linked entities receive Trial.class as the class they are searched
 * from. The enum searchables for status, validity and visibility take no arguments.
 */
package com.zalrito.mobilitylab.cs.search.trial;

import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.session.SessionObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class TrialSearchables extends FlatSearchable.HasSearchables<Trial> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
		searchables.add(new TrialTextCriterionPack.TrialTextCriterionSearchable());
		searchables.add(new StudyObjectCriterionPack.StudyObjectSearchable(
				Trial.class));
		searchables.add(new SiteObjectCriterionPack.SiteObjectSearchable(
				Trial.class));
		searchables.add(new StudySubjectObjectCriterionPack.StudySubjectObjectSearchable(
				Trial.class));
		searchables.add(new SessionObjectCriterionPack.SessionObjectSearchable(
				Trial.class));
		searchables.add(new TestDefinitionObjectCriterionPack.Searchable(
				Trial.class));
		searchables.add(new TrialAnalysisStatusCriterionPack.Searchable());
		searchables.add(new TrialIntegrityStatusCriterionPack.Searchable());
		searchables.add(new TrialAnalysisTristateCriterionPack.Searchable());
		searchables.add(new TrialIntegrityTristateCriterionPack.Searchable());
		searchables.add(new TrialVisibilityStatusCriterionPack.Searchable());
		// A null comparator means natural ordering, so the FlatSearchable elements must be
		// Comparable. The order of the adds above does not decide the final order.
		searchables.sort(null);
		return searchables;
	}

	@Override
	public String criterionDisplayName(SearchCriterion criterion) {
		// Only the subject criterion gets a custom name, "Subject"; every other criterion falls
		// through to the base naming.
		if (criterion instanceof StudySubjectObjectCriterionPack.StudySubjectObjectCriterion) {
			return "Subject";
		}
		return super.criterionDisplayName(criterion);
	}
}
