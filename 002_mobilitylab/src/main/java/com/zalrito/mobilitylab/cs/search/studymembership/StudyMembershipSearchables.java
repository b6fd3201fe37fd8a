/*
 * Lists the search fields offered for StudyMembership: a free-text criterion matched on the user's
 * email, and object criteria for study, user, site and role. Each object searchable is built with
 * StudyMembership.class, from which its first constructor argument is derived. Its criterion is
 * matched by the nested handler for the same entity in StudyMembershipCriterionHandler.
 */
package com.zalrito.mobilitylab.cs.search.studymembership;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.search.mobilitylabuser.MobilityLabUserObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class StudyMembershipSearchables extends FlatSearchable.HasSearchables<StudyMembership> {
	@Override
	public List<FlatSearchable> createSearchables() {
		List<FlatSearchable> results = new ArrayList<>();
		results.add(new StudyMembershipTextCriterionPack.StudyMembershipTextCriterionSearchable());
		results.add(new StudyObjectCriterionPack.StudyObjectSearchable(StudyMembership.class));
		results.add(
				new MobilityLabUserObjectCriterionPack.MobilityLabUserObjectSearchable(StudyMembership.class));
		results.add(new SiteObjectCriterionPack.SiteObjectSearchable(StudyMembership.class));
		results.add(new StudyRoleObjectCriterionPack.StudyRoleObjectSearchable(StudyMembership.class));
		// Natural-order sort, so the order of the add calls above does not by itself decide the
		// order returned.
		results.sort(null);
		return results;
	}
}
