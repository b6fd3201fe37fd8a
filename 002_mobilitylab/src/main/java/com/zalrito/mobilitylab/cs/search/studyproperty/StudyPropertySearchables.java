/*
 * Builds the searchables offered for StudyProperty: a text searchable and a study searchable built
 * for StudyProperty. Together they match the criteria allowed by StudyPropertySearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.studyproperty;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable;

import java.util.ArrayList;
import java.util.List;

public class StudyPropertySearchables extends FlatSearchable.HasSearchables<StudyProperty> {
  @Override
  public List<FlatSearchable> createSearchables() {
    List<FlatSearchable> searchables = new ArrayList<FlatSearchable>();
    searchables.add(new StudyPropertyTextCriterionPack.StudyPropertyTextCriterionSearchable());
    searchables.add(new StudyObjectSearchable(StudyProperty.class));
    // A null comparator sorts by the searchables' natural ordering, so the order of the adds above
    // does not fix the final order.
    searchables.sort(null);
    return searchables;
  }
}
