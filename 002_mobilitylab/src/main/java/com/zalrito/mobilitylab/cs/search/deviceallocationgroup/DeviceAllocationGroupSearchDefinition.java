/*
 * Declares the search definition for DeviceAllocationGroup entities, which fixes the queried
 * entity class and the criterion types a query may carry. Groups can be filtered by free text,
 * active state, study and study subject. Handlers in this package return this class from
 * handlesSearchDefinition, and DeviceAllocationGroupSearchables offers matching searchables for
 * the same criteria.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationgroup;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

@Bean
@SearchDefinitionSerializationInfo(value = "DeviceAllocationGroup")
@Registration({ SearchDefinitionSerializationInfo.class })
@TypeSerialization(properties = {
        @PropertySerialization(name = "criteriaGroups", defaultProperty = true, types = DeviceAllocationGroupSearchDefinition.DeviceAllocationGroupCriteriaGroup.class) })
public class DeviceAllocationGroupSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
    public DeviceAllocationGroupSearchDefinition() {
        super();
        // init runs after the superclass constructor has finished, so every new definition is set
        // up as soon as it is constructed.
        init();
    }

    @Override
    public <C extends Entity> Class<C> queriedEntityClass() {
        // The cast is unchecked, so the result is always DeviceAllocationGroup.class whatever C
        // the caller asks for.
        return (Class<C>) DeviceAllocationGroup.class;
    }

    // Only the listed criterion types are named for serializing a group's criteria. Adding a
    // searchable to DeviceAllocationGroupSearchables without listing its criterion class here
    // leaves that criterion out of serialization.
    @TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = {
            // Here is where you should add your own ObjectCriterion
            // classes.
            // See handleSearchDefinition.
            DeviceAllocationGroupActiveCriterionPack.DeviceAllocationGroupActiveCriterion.class,
            com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion.class,
            com.zalrito.mobilitylab.cs.search.studysubject.StudySubjectObjectCriterionPack.StudySubjectObjectCriterion.class,
            TextCriterion.class,
    }) })
    public static class DeviceAllocationGroupCriteriaGroup extends EntityCriteriaGroup {
    }
}
