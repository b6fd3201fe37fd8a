/*
 * Lets trial annotations be reached as places: each place builds its own empty
 * TrialAnnotationSearchDefinition when asked, while the nested tokenizer declares TrialAnnotation
 * as its model class and "trialAnnotation" as the prefix identifying its tokens.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.search.trialannotation.TrialAnnotationSearchDefinition;

public class TrialAnnotationPlace
  extends MxEntityPlace<TrialAnnotationSearchDefinition>
{
  @Override
  protected TrialAnnotationSearchDefinition createSearchDefinition() {
    // Returns a new definition on every call.
    return new TrialAnnotationSearchDefinition();
  }

  public static class TrialAnnotationPlaceTokenizer
    extends
    EntityPlaceTokenizer<TrialAnnotation, TrialAnnotationSearchDefinition, TrialAnnotationPlace> {
    public Class<TrialAnnotation> getModelClass() {
      return TrialAnnotation.class;
    }

    public String getPrefix() {
      return "trialAnnotation";
    }
  }
}
