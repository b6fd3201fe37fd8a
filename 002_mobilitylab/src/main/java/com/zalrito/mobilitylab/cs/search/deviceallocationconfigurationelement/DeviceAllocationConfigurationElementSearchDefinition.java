/*
 * Declares the search definition for DeviceAllocationConfigurationElement entities. It names the
 * queried entity class and, through its serialization annotations, the criterion types a query may
 * carry. A definition holds criteria groups of the nested group type, and each group may hold
 * configuration object criteria and free-text criteria. Criterion handlers in this package tie
 * themselves to this class by returning it from handlesSearchDefinition.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfigurationelement;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;

@Bean
@SearchDefinitionSerializationInfo(value = "DeviceAllocationConfigurationElement")
@Registration({ SearchDefinitionSerializationInfo.class })
@TypeSerialization(properties = {
        @PropertySerialization(name = "criteriaGroups", defaultProperty = true, types = DeviceAllocationConfigurationElementSearchDefinition.DeviceAllocationConfigurationElementCriteriaGroup.class) })
public class DeviceAllocationConfigurationElementSearchDefinition extends EntitySearchDefinition.DefaultIdOrder {
    public DeviceAllocationConfigurationElementSearchDefinition() {
        super();
        // init runs after the superclass constructor has finished, so every new definition is set
        // up as soon as it is constructed.
        init();
    }

    @Override
    public <C extends Entity> Class<C> queriedEntityClass() {
        // The cast is unchecked, so the result is always
        // DeviceAllocationConfigurationElement.class whatever C the caller asks for.
        return (Class<C>) DeviceAllocationConfigurationElement.class;
    }

    // The criteria property names the listed types for serialization, so a new criterion class
    // also needs an entry here as well as a handler.
    @TypeSerialization(properties = { @PropertySerialization(name = "criteria", defaultProperty = true, types = {
            // Here is where you should add your own ObjectCriterion
            // classes.
            // See handleSearchDefinition.
            com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration.DeviceAllocationConfigurationObjectCriterionPack.DeviceAllocationConfigurationObjectCriterion.class, TextCriterion.class, }) })
    public static class DeviceAllocationConfigurationElementCriteriaGroup extends EntityCriteriaGroup {
    }
}
