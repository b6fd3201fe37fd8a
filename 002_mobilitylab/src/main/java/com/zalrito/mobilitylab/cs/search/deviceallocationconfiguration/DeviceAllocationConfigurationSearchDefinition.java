/*
 * Describes the serializable search over DeviceAllocationConfiguration entities, using the
 * inherited default ordering by id. The annotations register it under the serialized name
 * "DeviceAllocationConfiguration" and declare DeviceAllocationConfigurationCriteriaGroup as its
 * group type. That group lists study and free-text criteria as the types allowed in serialized
 * form.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.search.study.StudyObjectCriterionPack.StudyObjectCriterion;

@SearchDefinitionSerializationInfo("DeviceAllocationConfiguration")
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups", types = DeviceAllocationConfigurationSearchDefinition.DeviceAllocationConfigurationCriteriaGroup.class, defaultProperty = true))
@Bean
@Registration(SearchDefinitionSerializationInfo.class)
public class DeviceAllocationConfigurationSearchDefinition
		extends
		EntitySearchDefinition.DefaultIdOrder {
	public DeviceAllocationConfigurationSearchDefinition() {
		// init() runs on every construction, so a definition created with no arguments is set up
		// before criteria are attached.
		init();
	}

	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		// The unchecked cast meets the generic signature; DeviceAllocationConfiguration.class is
		// returned for any C.
		return (Class<C>) DeviceAllocationConfiguration.class;
	}

	/**
	 * Only the criterion classes listed here are declared for serialization within this group. A
	 * new criterion for configurations must have its class added here as well.
	 */
	@TypeSerialization(properties = @PropertySerialization(name = "criteria", defaultProperty = true, types = {
			StudyObjectCriterion.class,
			TextCriterion.class }))
	public static class DeviceAllocationConfigurationCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
