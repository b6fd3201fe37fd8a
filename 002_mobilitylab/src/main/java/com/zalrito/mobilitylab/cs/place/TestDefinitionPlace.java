/*
 * Registers test definitions with place navigation: createSearchDefinition hands out a new
 * TestDefinitionSearchDefinition on each call, and the nested tokenizer pairs the TestDefinition
 * model class with the "testDefinition" token prefix.
 */
package com.zalrito.mobilitylab.cs.place;

import cc.alcina.framework.gwt.client.entity.place.EntityPlaceTokenizer;

import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.search.testdefinition.TestDefinitionSearchDefinition;

public class TestDefinitionPlace
  extends MxEntityPlace<TestDefinitionSearchDefinition>
{
  @Override
  protected TestDefinitionSearchDefinition createSearchDefinition() {
    // A new instance per call, so no two callers receive the same definition object.
    return new TestDefinitionSearchDefinition();
  }

  public static class TestDefinitionPlaceTokenizer extends
    EntityPlaceTokenizer<TestDefinition, TestDefinitionSearchDefinition, TestDefinitionPlace> {
    public Class<TestDefinition> getModelClass() {
      return TestDefinition.class;
    }

    public String getPrefix() {
      return "testDefinition";
    }
  }
}
