/*
 * Search definition for Device queries. It names Device as the queried entity and fixes which
 * criterion types its criteria groups may hold when serialized. The constructor calls init, so
 * every definition built with new has already run init.
 */
package com.zalrito.mobilitylab.cs.search.device;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.search.deviceallocationgroup.DeviceAllocationGroupObjectCriterionPack;
import com.zalrito.mobilitylab.cs.search.trial.TrialObjectCriterionPack.TrialObjectCriterion;

@SearchDefinitionSerializationInfo("Device")
@Bean
@TypeSerialization(properties = {
	@PropertySerialization(name = "criteriaGroups", types = { DeviceSearchDefinition.DeviceCriteriaGroup.class }, defaultProperty = true)
})
@Registration(SearchDefinitionSerializationInfo.class)
@SuppressWarnings("serial")
public class DeviceSearchDefinition
		extends EntitySearchDefinition.DefaultIdOrder {
	public DeviceSearchDefinition() {
		init();
	}

	@Override
	public <C extends Entity> Class<C> queriedEntityClass() {
		// The cast through raw Class lets Class<Device> be returned as Class<C>. The result is
		// accurate only when C is Device or one of its supertypes.
		return (Class<C>) (Class) Device.class;
	}

	@TypeSerialization(properties = {
		@PropertySerialization(name = "criteria", defaultProperty = true, types = { TextCriterion.class,
				DeviceIdCriterionPack.DeviceIdCriterion.class,
				DeviceAllocationGroupObjectCriterionPack.DeviceAllocationGroupObjectCriterion.class,
				DeviceTypeCriterionPack.DeviceTypeCriterion.class, TrialObjectCriterion.class })
	})
	public static class DeviceCriteriaGroup extends EntityCriteriaGroup {
	}
}
