/*
 * Defines the criterion that restricts a search to one DeviceAllocationConfiguration, and the
 * searchable that offers it as a field. The criterion is registered under TruncatedObjectCriterion
 * together with the configuration class, so it can be looked up by entity type. It serializes
 * under a fixed type tag.
 */
package com.zalrito.mobilitylab.cs.search.deviceallocationconfiguration;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.packs.BaseTruncatedObjectCriterionPack;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;

public class DeviceAllocationConfigurationObjectCriterionPack {
	@TypeSerialization("deviceallocationconfiguration")
	@Registration({ TruncatedObjectCriterion.class,
			DeviceAllocationConfiguration.class })
	public static class DeviceAllocationConfigurationObjectCriterion
			extends
			TruncatedObjectCriterion<DeviceAllocationConfiguration> {
		// Leaves the value unset, for reflective or serializer construction.
		public DeviceAllocationConfigurationObjectCriterion() {
		}

		// Sets the target configuration at once, for building a criterion from a known entity.
		public DeviceAllocationConfigurationObjectCriterion(
				DeviceAllocationConfiguration o) {
			setValue(o);
		}

		@Override
		public Class<DeviceAllocationConfiguration> getObjectClass() {
			return DeviceAllocationConfiguration.class;
		}
	}

	public static class DeviceAllocationConfigurationObjectSearchable
			extends
			BaseTruncatedObjectCriterionPack.BaseTruncatedObjectCriterionSearchable<DeviceAllocationConfigurationObjectCriterion> {
		/**
		 * The label is derived by CommonUtils.deInfix from the simple name of the class doing the
		 * searching. This lets one searchable class serve any owning entity that links to a
		 * configuration.
		 */
		public DeviceAllocationConfigurationObjectSearchable(Class fromObjectClass) {
			super(CommonUtils.deInfix(fromObjectClass.getSimpleName()),
					DeviceAllocationConfigurationObjectCriterion.class);
		}
	}
}
