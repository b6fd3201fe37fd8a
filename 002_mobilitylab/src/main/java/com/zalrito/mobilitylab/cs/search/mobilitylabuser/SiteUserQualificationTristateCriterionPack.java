/*
 * Filters users by their site user qualification status, mapped onto a ValidityTristate value
 * chosen in the search form. The handler computes the status once per user and compares its
 * tristate mapping with the criterion value. The searchable offers the enum as a choice, and the
 * criterion serializes its value as the default property under the type name
 * siteUserQualificationTristate.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.common.client.search.BaseEnumCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseEnumCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.ValidityTristate;

public class SiteUserQualificationTristateCriterionPack {
    public static class SiteUserQualificationTristateCriterionHandler
            extends MobilityLabUserCriterionHandler<SiteUserQualificationTristateCriterion>
            implements BaseEnumCriterionPack.BaseEnumCriterionHandler<MobilityLabUser, ValidityTristate,
                    SiteUserQualificationTristateCriterion> {
        @Override
        public boolean test(MobilityLabUser t, ValidityTristate value) {
            // the recording context is fixed to BOTH
            MobilityLabUser.SiteUserQualificationStatus status = t
                    .provideSiteUserQualificationStatus(
                            ProtocolDefinition.RecordingContext.BOTH).status;
            // Users whose status is NOT_REQUIRED fail for every tristate value, so they drop out
            // of any search using this criterion; returning here also means
            // forSiteUserQualificationStatus is never called with NOT_REQUIRED in this method.
            if (status == MobilityLabUser.SiteUserQualificationStatus.NOT_REQUIRED) {
                return false;
            }
            // Enum identity comparison: the user matches only when the status maps to exactly the
            // selected value, and any other mapped value returns false.
            if (ValidityTristate.forSiteUserQualificationStatus(
                    status) == value) {
                return true;
            }
            return false;
        }
    }

    public static class Searchable
            extends BaseEnumCriterionPack.BaseEnumCriterionSearchable<ValidityTristate,
                    SiteUserQualificationTristateCriterion> {
        public Searchable() {
            // Passes the criterion class, the ValidityTristate enum class and the display label to
            // the enum searchable base.
            super(SiteUserQualificationTristateCriterion.class,
                    ValidityTristate.class, "Site user qualification tristate",
                    "");
        }
    }

    /**
     * The type name and default value property set here are what a serialized criteria group
     * records for this criterion, and this class is among the allowed types of
     * MobilityLabUserCriteriaGroup.
     */
    @TypeSerialization(
            value = "siteUserQualificationTristate",
            properties = { @PropertySerialization(
                    name = "value", defaultProperty = true,
                    types = { ValidityTristate.class }) })
    public static class SiteUserQualificationTristateCriterion
            extends BaseEnumCriterion<ValidityTristate> {
    }
}
