/*
 * Text search for StudyProperty: the searchable offers a text criterion, and the handler, tied to
 * StudyPropertySearchDefinition by its base class, decides for each property whether it matches
 * the query text.
 */
package com.zalrito.mobilitylab.cs.search.studyproperty;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.StudyProperty;

public class StudyPropertyTextCriterionPack {
  public static class StudyPropertyTextCriterionSearchable extends
      BaseTextCriterionPack.BaseTextCriterionSearchable {
    public StudyPropertyTextCriterionSearchable() {
      super("");
    }
  }

  public static class StudyPropertyTextCriterionHandler
      extends StudyPropertyCriterionHandler<TextCriterion>
      implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, StudyProperty> {
    @Override
    public boolean test(StudyProperty cp, String text) {
      // The property's name and value are both passed, so a match is not limited to the name,
      // unlike the StudyRole text handler.
      return SearchUtils.containsIgnoreCase(text, cp.getName(), cp.getValue());
    }
  }
}
