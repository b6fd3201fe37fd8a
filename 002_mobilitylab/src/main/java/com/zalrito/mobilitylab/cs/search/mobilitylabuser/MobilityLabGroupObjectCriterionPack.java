/*
 * Lets a user search filter on groups: a handler, bound to the user search definition through its
 * base class, maps each user to its set of secondary groups for the group-object criterion. The
 * criterion type is written fully qualified because this class shares its simple name with the one
 * in the group package.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.util.Set;
import java.util.function.Function;

public class MobilityLabGroupObjectCriterionPack {
    public static class MobilityLabGroupCriterionHandler
            extends MobilityLabUserCriterionHandler<com.zalrito.mobilitylab.cs.search.mobilitylabgroup.MobilityLabGroupObjectCriterionPack.MobilityLabGroupObjectCriterion> implements
            BaseTruncatedObjectCriterionPack.BaseTruncatedObjectMultipleCriterionHandler<MobilityLabUser,
                    MobilityLabGroup, com.zalrito.mobilitylab.cs.search.mobilitylabgroup.MobilityLabGroupObjectCriterionPack.MobilityLabGroupObjectCriterion> {
        @Override
        public Function<MobilityLabUser, Set<MobilityLabGroup>>
                getLinkedObjectMapper() {
            return o -> o.getSecondaryGroups();
        }
    }
}
