/*
 * Builds the list of filters a user can add when searching study subjects: free text, study and
 * site. Each call returns a new list.
 */
package com.zalrito.mobilitylab.cs.search.studysubject;

import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;

import java.util.ArrayList;
import java.util.List;

public class StudySubjectSearchables extends FlatSearchable.HasSearchables<StudySubject> {
    @Override
    public List<FlatSearchable> createSearchables() {
        List<FlatSearchable> searchables = new ArrayList<>();
        searchables.add(new StudySubjectTextCriterionPack.StudySubjectTextCriterionSearchable());
        // The study and site searchables both receive StudySubject.class as the class being
        // searched from.
        searchables.add(new com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectSearchable(StudySubject.class));
        searchables.add(new SiteObjectCriterionPack.SiteObjectSearchable(StudySubject.class));
        // Passing null sorts by the natural ordering of FlatSearchable, so the order of the add
        // calls above does not set the display order.
        searchables.sort(null);
        return searchables;
    }
}
