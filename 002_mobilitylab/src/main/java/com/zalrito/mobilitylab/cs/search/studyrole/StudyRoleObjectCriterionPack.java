/*
 * Defines a criterion whose value is a single StudyRole, and a searchable that offers it. The
 * criterion is registered under TruncatedObjectCriterion and StudyRole, and is serialized under
 * the name studyrole. The searchable's label comes from the class it is built for, not from
 * StudyRole.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;

public class StudyRoleObjectCriterionPack {
  @TypeSerialization("studyrole")
  @Registration({ TruncatedObjectCriterion.class,
      StudyRole.class })
  public static class StudyRoleObjectCriterion extends TruncatedObjectCriterion<StudyRole> {
    // Leaves the value unset; the other constructor sets it at once.
    public StudyRoleObjectCriterion() {
    }

    public StudyRoleObjectCriterion(StudyRole o) {
      setValue(o);
    }

    @Override
    public Class<StudyRole> getObjectClass() {
      return StudyRole.class;
    }
  }

  public static class StudyRoleObjectSearchable
      extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<StudyRoleObjectCriterion> {
    public StudyRoleObjectSearchable(Class fromObjectClass) {
      // The label is derived from the simple name of the class passed in, so each owning type gets
      // its own label for the same criterion class.
      super(CommonUtils.deInfix(fromObjectClass.getSimpleName()), StudyRoleObjectCriterion.class);
    }
  }
}
