/*
 * Makes trials navigable: the place creates a new TrialSearchDefinition for its searches, and its
 * tokenizer binds the Trial model class to the short prefix "trial" used in place tokens.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.search.trial.TrialSearchDefinition;

public class TrialPlace
  extends MxEntityPlace<TrialSearchDefinition>
{
  @Override
  protected TrialSearchDefinition createSearchDefinition() {
    return new TrialSearchDefinition();
  }

  public static class TrialPlaceTokenizer
    extends EntityPlaceTokenizer<Trial, TrialSearchDefinition, TrialPlace> {
    public Class<Trial> getModelClass() {
      return Trial.class;
    }

    public String getPrefix() {
      return "trial";
    }
  }
}
