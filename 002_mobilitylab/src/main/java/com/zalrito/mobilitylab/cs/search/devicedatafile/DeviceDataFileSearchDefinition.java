/*
 * Search definition for DeviceDataFile entities. It names the queried entity class, and through
 * its serialization annotations it fixes which criteria group and which criterion types a
 * serialized search may contain. Handlers extending DeviceDataFileCriterionHandler name this class
 * as the definition they serve. The criteria listed in its group are the ones the handlers and
 * searchables in this package work with.
 */
package com.zalrito.mobilitylab.cs.search.devicedatafile;

import cc.alcina.framework.common.client.domain.search.EntityCriteriaGroup;
import cc.alcina.framework.common.client.domain.search.EntitySearchDefinition;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedFromCriterion;
import cc.alcina.framework.common.client.domain.search.criterion.CreatedToCriterion;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.permissions.PermissibleChildClasses;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.serializer.PropertySerialization;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;

@PermissibleChildClasses(EntityCriteriaGroup.class)
@SearchDefinitionSerializationInfo("DeviceDataFile")
@Bean
@TypeSerialization(properties = {
		@PropertySerialization(name = "criteriaGroups", types = {
				DeviceDataFileSearchDefinition.DeviceDataFileCriteriaGroup.class }, defaultProperty = true) })
@Registration(SearchDefinitionSerializationInfo.class)
public class DeviceDataFileSearchDefinition
		extends EntitySearchDefinition.DefaultIdOrder {
	@Override
	@SuppressWarnings("unchecked")
	public <C extends Entity> Class<C> queriedEntityClass() {
		// Always reports DeviceDataFile, whatever entity type the caller binds to C; the cast is
		// unchecked, which is why the warning is suppressed.
		return (Class<C>) (Class) DeviceDataFile.class;
	}

	// Lists the criterion types this group's default criteria property serializes. A new criterion
	// pack for device data files needs its criterion class added here alongside the date, size,
	// type, name, contents and device entries.
	@TypeSerialization(properties = {
			@PropertySerialization(name = "criteria", defaultProperty = true, types = {
					com.zalrito.mobilitylab.cs.search.device.DeviceObjectCriterionPack.DeviceObjectCriterion.class,
					CreatedFromCriterion.class, CreatedToCriterion.class,
					DeviceDataFileMinSizeCriterionPack.DeviceDataFileMinSizeCriterion.class,
					DeviceDataFileMaxSizeCriterionPack.DeviceDataFileMaxSizeCriterion.class,
					DeviceDataFileTypeCriterionPack.DeviceDataFileTypeCriterion.class,
					DeviceDataFileFileNameCriterionPack.FileNameCriterion.class,
					DeviceDataFileFileContentsCriterionPack.FileContentsCriterion.class }) })
	public static class DeviceDataFileCriteriaGroup extends EntityCriteriaGroup {
	}

	public DeviceDataFileSearchDefinition() {
		init();
	}
}
