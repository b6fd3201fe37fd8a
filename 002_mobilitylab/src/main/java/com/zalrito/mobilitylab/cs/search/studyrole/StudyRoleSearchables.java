/*
 * Builds the searchables offered for StudyRole: a text searchable and a study searchable built for
 * StudyRole, matching the criteria allowed by StudyRoleSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class StudyRoleSearchables extends FlatSearchable.HasSearchables<StudyRole> {
  @Override
  public List<FlatSearchable> createSearchables() {
    List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
    searchables.add(new StudyRoleTextCriterionPack.StudyRoleTextCriterionSearchable());
    searchables.add(new StudyObjectSearchable(StudyRole.class));
    // A null comparator sorts by natural ordering, so the order of the adds does not fix the final
    // order.
    searchables.sort(null);
    return searchables;
  }
}
