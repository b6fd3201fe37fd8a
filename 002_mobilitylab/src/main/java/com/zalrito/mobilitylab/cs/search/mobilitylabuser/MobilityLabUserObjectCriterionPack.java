/*
 * Defines the criterion for picking one MobilityLabUser as a search value, and a searchable that
 * offers it in a flat search form for some other class. The criterion is serialized under the type
 * name mobilitylabuser and registered against TruncatedObjectCriterion keyed by MobilityLabUser,
 * so lookups by that pair resolve to it.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

public class MobilityLabUserObjectCriterionPack {
    @TypeSerialization("mobilitylabuser")
    @Registration({ TruncatedObjectCriterion.class, MobilityLabUser.class })
    public static class MobilityLabUserObjectCriterion
            extends TruncatedObjectCriterion<MobilityLabUser> {
        // Leaves the value unset; the value-taking constructor below is the shortcut for building
        // a criterion already pointing at a user.
        public MobilityLabUserObjectCriterion() {
        }

        public MobilityLabUserObjectCriterion(MobilityLabUser o) {
            setValue(o);
        }

        @Override
        public Class<MobilityLabUser> getObjectClass() {
            return MobilityLabUser.class;
        }
    }

    public static class MobilityLabUserObjectSearchable
            extends BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<MobilityLabUserObjectCriterion> {
        /**
         * @param fromObjectClass
         *            the class whose de-infixed simple name labels the
         *            searchable
         */
        public MobilityLabUserObjectSearchable(Class fromObjectClass) {
            // The label comes from the caller's class while the criterion class stays fixed, so
            // each host class reuses the same user criterion under its own name.
            super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
                    MobilityLabUserObjectCriterion.class);
        }
    }
}
