/*
 * Supplies a search order that sorts MobilityLabUser results by id, returned boxed as a Long for
 * the order's key type.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.common.client.domain.search.SearchOrder;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

public class MobilityLabUserSearchOrders {
    public static class MobilityLabUserIdOrder
            extends SearchOrder<MobilityLabUser, Long> {
        @Override
        public Long apply(MobilityLabUser t) {
            return t.getId();
        }
    }
}
