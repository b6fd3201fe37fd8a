/*
 * Lists the searchable fields offered when searching sessions: free text, study, site, study
 * subject, the two forms of visit validity, and visibility status. It then sorts them before
 * returning.
 */
package com.zalrito.mobilitylab.cs.search.session;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class SessionSearchables extends FlatSearchable.HasSearchables<Session> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> searchables = new ArrayList<>();
		searchables.add(new SessionTextCriterionPack.SessionTextCriterionSearchable());
		// The linked-object searchables receive Session.class, which names the entity they are
		// searched from.
		searchables.add(new StudyObjectCriterionPack.StudyObjectSearchable(Session.class));
		searchables.add(new SiteObjectCriterionPack.SiteObjectSearchable(Session.class));
		searchables.add(new StudySubjectObjectSearchable(Session.class));
		searchables.add(new SessionVisitValidityCriterionPack.Searchable());
		searchables.add(new SessionVisitValidityTristateCriterionPack.Searchable());
		searchables.add(new SessionVisibilityStatusCriterionPack.Searchable());
		// The natural ordering of FlatSearchable decides the final order, so the order of the add
		// calls matters only among equal elements. An element that is not Comparable would make
		// this throw ClassCastException.
		searchables.sort(null);
		return searchables;
	}
}
