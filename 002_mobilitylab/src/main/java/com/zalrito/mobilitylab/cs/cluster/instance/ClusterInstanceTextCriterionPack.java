/*
 * Pairs the text search field offered for cluster instances with the handler that tests an
 * instance against the entered text. The handler reaches the instance search definition through
 * its base class.
 */
package com.zalrito.mobilitylab.cs.cluster.instance;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterInstance;

public class ClusterInstanceTextCriterionPack {
  public static class ClusterInstanceTextCriterionSearchable
      extends BaseTextCriterionPack.BaseTextCriterionSearchable {
    public ClusterInstanceTextCriterionSearchable() {
      super("");
    }
  }

  /**
   * Typed by TextCriterion and ClusterInstance, so the text pack contract hands this handler
   * instance entities.
   */
  public static class ClusterInstanceTextCriterionHandler
      extends ClusterInstanceCriterionHandler<TextCriterion>
      implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterInstance> {
    @Override
    public boolean test(ClusterInstance bindable, String rhsText) {
      return false;
    }
  }
}
