/*
 * Orders StudyProperty results by entity id: apply returns each property's id as the Long sort
 * key.
 */
package com.zalrito.mobilitylab.cs.search.studyproperty;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.StudyProperty;

public class StudyPropertySearchOrders {
  public static class StudyPropertyIdOrder extends SearchOrder<StudyProperty, Long> {
    @Override
    public Long apply(StudyProperty t) {
      return t.getId();
    }
  }
}
