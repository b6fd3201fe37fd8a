/*
 * Text search for StudyRole: the searchable offers a text criterion, and the handler, tied to
 * StudyRoleSearchDefinition by its base class, decides for each role whether it matches the query
 * text.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;
import cc.alcina.framework.gwt.client.objecttree.search.packs.SearchUtils;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;

public class StudyRoleTextCriterionPack {
  public static class StudyRoleTextCriterionSearchable extends
      BaseTextCriterionPack.BaseTextCriterionSearchable {
    public StudyRoleTextCriterionSearchable() {
      super("");
    }
  }

  public static class StudyRoleTextCriterionHandler
      extends StudyRoleCriterionHandler<TextCriterion>
      implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, StudyRole> {
    @Override
    public boolean test(StudyRole cp, String text) {
      // Only the role's name is checked, so the query text is never matched against any other
      // field.
      return SearchUtils.containsIgnoreCase(text, cp.getName());
    }
  }
}
