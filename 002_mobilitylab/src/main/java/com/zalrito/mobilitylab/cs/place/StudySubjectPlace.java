/*
 * Gives study subjects a navigable place with an empty StudySubjectSearchDefinition, a tokenizer
 * that routes the "subject" prefix to the StudySubject model class, and category labels built by
 * pluralising "Subject" through CommonUtils.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectSearchDefinition;

public class StudySubjectPlace
  extends MxEntityPlace<StudySubjectSearchDefinition>
{
  @Override
  protected StudySubjectSearchDefinition createSearchDefinition() {
    return new StudySubjectSearchDefinition();
  }

  public String provideCategoryString() {
    // Asks for the form used with a count of 0 and no number shown, whatever CommonUtils.pluralise
    // makes of zero.
    return CommonUtils.pluralise("Subject", 0, false);
  }

  public String provideCategoryString(int size, boolean withCount) {
    return CommonUtils.pluralise("Subject", size, withCount);
  }

  public static class StudySubjectPlaceTokenizer
    extends
    EntityPlaceTokenizer<StudySubject, StudySubjectSearchDefinition, StudySubjectPlace> {
    public Class<StudySubject> getModelClass() {
      return StudySubject.class;
    }

    public String getPrefix() {
      return "subject";
    }
  }
}
