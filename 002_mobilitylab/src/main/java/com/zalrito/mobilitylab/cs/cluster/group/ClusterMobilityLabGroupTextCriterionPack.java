/*
 * Pairs the text search field offered for cluster mobility lab groups with the handler that tests
 * a group against the entered text. The handler reaches the group search definition through its
 * base class.
 */
package com.zalrito.mobilitylab.cs.cluster.group;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterMobilityLabGroup;

public class ClusterMobilityLabGroupTextCriterionPack {
  public static class ClusterMobilityLabGroupTextCriterionSearchable
      extends BaseTextCriterionPack.BaseTextCriterionSearchable {
    public ClusterMobilityLabGroupTextCriterionSearchable() {
      super("");
    }
  }

  /**
   * Typed by TextCriterion and ClusterMobilityLabGroup, so the text pack contract hands this
   * handler group entities.
   */
  public static class ClusterMobilityLabGroupTextCriterionHandler
      extends ClusterMobilityLabGroupCriterionHandler<TextCriterion>
      implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterMobilityLabGroup> {
    @Override
    public boolean test(ClusterMobilityLabGroup bindable, String rhsText) {
      return false;
    }
  }
}
