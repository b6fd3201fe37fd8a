/*
 * Describes the serializable search over DeviceAllocation entities, using the inherited default
 * ordering by id. The annotations register it under the serialized name "DeviceAllocation" and
 * declare DeviceAllocationCriteriaGroup as the type of its criteria groups. That group in turn
 * lists the criterion types that may appear in serialized form: free text, allocation group and
 * device.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocation;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion;
import com.zalrito.mobilitylab.cs.search.deviceallocationgroup.DeviceAllocationGroupObjectCriterionPack.DeviceAllocationGroupObjectCriterion;

@SearchDefinitionSerializationInfo("DeviceAllocation")
@TypeSerialization(properties = @PropertySerialization(name = "criteriaGroups", types = DeviceAllocationSearchDefinition.DeviceAllocationCriteriaGroup.class, defaultProperty = true))
@Bean
@Registration(SearchDefinitionSerializationInfo.class)
public class DeviceAllocationSearchDefinition
		extends
		EntitySearchDefinition.DefaultIdOrder {
	/**
	 * The inherited init() runs on every construction, so an instance built through the
	 * no-argument path is set up before any criteria are added.
	 */
	public DeviceAllocationSearchDefinition() {
		init();
	}

	/**
	 * The unchecked cast satisfies the generic signature; callers receive DeviceAllocation.class
	 * whatever C they request.
	 */
	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		return (Class<C>) DeviceAllocation.class;
	}

	/**
	 * A criterion class left out of this list is not declared for serialization inside this group.
	 * Adding a new criterion for device allocations therefore means adding its class here as well.
	 */
	@TypeSerialization(properties = @PropertySerialization(name = "criteria", defaultProperty = true, types = {
			TextCriterion.class,
			DeviceAllocationGroupObjectCriterion.class,
			DeviceObjectCriterion.class }))
	public static class DeviceAllocationCriteriaGroup
			extends EntityCriteriaGroup {
	}
}
