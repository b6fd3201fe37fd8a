/*
 * Lets a study criterion filter StudyProperty searches: the handler maps each property to its
 * study through provideStudy, and the inherited truncated-object handling works with that study,
 * under StudyPropertySearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.studyproperty;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

import java.util.function.Function;

public class StudyObjectCriterionPack {
  public static class StudyCriterionHandler
      extends StudyPropertyCriterionHandler<StudyObjectCriterion> implements
      BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionHandler<StudyProperty, Study, StudyObjectCriterion> {
    @Override
    public Function<StudyProperty, Study> getLinkedObjectMapper() {
      // The mapper is built fresh on each call and reads the study from whichever property it is
      // given.
      return cp -> cp.provideStudy();
    }
  }
}
