/*
 * Lets a study criterion filter StudyRole searches: the handler maps each role to its study
 * through provideStudy, and the inherited truncated-object handling works with that study, under
 * StudyRoleSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

import java.util.function.Function;

public class StudyObjectCriterionPack {
  public static class StudyCriterionHandler
      extends StudyRoleCriterionHandler<StudyObjectCriterion> implements
      BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyRole, Study, StudyObjectCriterion> {
    @Override
    public Function<StudyRole, Study> getLinkedObjectMapper() {
      // The mapper is built fresh on each call and reads the study from whichever role it is
      // given.
      return cp -> cp.provideStudy();
    }
  }
}
