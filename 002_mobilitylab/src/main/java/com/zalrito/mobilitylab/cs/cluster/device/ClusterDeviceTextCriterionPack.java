/*
 * Pairs the text search field offered for cluster devices with the handler that tests a device
 * against the entered text. The handler reaches the device search definition through its base
 * class.
 */
package com.zalrito.mobilitylab.cs.cluster.device;

import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTextCriterionPack;

import com.zalrito.mobilitylab.cs.cluster.ClusterDevice;

public class ClusterDeviceTextCriterionPack {
  public static class ClusterDeviceTextCriterionSearchable
      extends BaseTextCriterionPack.BaseTextCriterionSearchable {
    public ClusterDeviceTextCriterionSearchable() {
      super("");
    }
  }

  /**
   * Typed by TextCriterion and ClusterDevice, so the text pack contract hands this handler device
   * entities.
   */
  public static class ClusterDeviceTextCriterionHandler
      extends ClusterDeviceCriterionHandler<TextCriterion>
      implements BaseTextCriterionPack.BaseTextCriterionHandler<TextCriterion, ClusterDevice> {
    @Override
    public boolean test(ClusterDevice bindable, String rhsText) {
      return false;
    }
  }
}
