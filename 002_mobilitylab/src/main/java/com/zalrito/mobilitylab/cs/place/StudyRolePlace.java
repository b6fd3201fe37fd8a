/*
 * Connects study-role entities to place navigation: the place supplies a fresh
 * StudyRoleSearchDefinition whenever one is needed, and its nested tokenizer maps the StudyRole
 * model class to tokens starting with "studyRole".
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.search.studyrole.StudyRoleSearchDefinition;

public class StudyRolePlace
  extends MxEntityPlace<StudyRoleSearchDefinition>
{
  @Override
  protected StudyRoleSearchDefinition createSearchDefinition() {
    // Each call returns a new, independent definition.
    return new StudyRoleSearchDefinition();
  }

  public static class StudyRolePlaceTokenizer
    extends
    EntityPlaceTokenizer<StudyRole, StudyRoleSearchDefinition, StudyRolePlace> {
    public Class<StudyRole> getModelClass() {
      return StudyRole.class;
    }

    public String getPrefix() {
      return "studyRole";
    }
  }
}
