/*
 * Describes a search over MobilityLabUser entities with default id ordering, and fixes which
 * criterion types may appear inside its criteria groups. It is registered as serialization info
 * under the name MobilityLabUser. Its criteriaGroups property is the default property and only
 * holds MobilityLabUserCriteriaGroup instances. The handlers in this package point back to this
 * class through handlesSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.mobilitylabuser;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.search.site.SiteObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack;

@SearchDefinitionSerializationInfo("MobilityLabUser")
@Bean
@TypeSerialization(properties = {
        @PropertySerialization(name = "criteriaGroups",
                types = { MobilityLabUserSearchDefinition.MobilityLabUserCriteriaGroup.class },
                defaultProperty = true), })
@Registration(SearchDefinitionSerializationInfo.class)
public class MobilityLabUserSearchDefinition
        extends EntitySearchDefinition.DefaultIdOrder {
    public MobilityLabUserSearchDefinition() {
        // init runs on every construction, so each new definition starts initialized before any
        // criteria are added.
        init();
    }

    @Override
    public <C extends Entity> Class<C> queriedEntityClass() {
        // The cast passes through raw Class because MobilityLabUser.class cannot be cast directly
        // to Class<C> for an arbitrary caller-chosen C; the result is unchecked.
        return (Class<C>) (Class) MobilityLabUser.class;
    }

    @TypeSerialization(properties = { @PropertySerialization(
            name = "criteria", defaultProperty = true, types = {
            com.zalrito.mobilitylab.cs.search.mobilitylabgroup.MobilityLabGroupObjectCriterionPack.MobilityLabGroupObjectCriterion.class, TextCriterion.class,
            StudyObjectCriterionPack.StudyObjectCriterion.class, SiteObjectCriterionPack.SiteObjectCriterion.class,
            SiteUserQualificationTristateCriterionPack.SiteUserQualificationTristateCriterion.class }) })
    public static class MobilityLabUserCriteriaGroup extends EntityCriteriaGroup {
    }
}
