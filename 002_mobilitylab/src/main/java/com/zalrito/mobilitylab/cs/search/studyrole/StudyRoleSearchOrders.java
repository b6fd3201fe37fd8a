/*
 * Orders StudyRole results by entity id: apply returns each role's id as the Long sort key.
 */
package com.zalrito.mobilitylab.cs.search.studyrole;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;

public class StudyRoleSearchOrders {
  public static class StudyRoleIdOrder extends SearchOrder<StudyRole, Long> {
    @Override
    public Long apply(StudyRole t) {
      return t.getId();
    }
  }
}
