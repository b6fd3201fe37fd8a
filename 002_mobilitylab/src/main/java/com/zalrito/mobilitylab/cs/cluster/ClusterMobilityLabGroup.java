/*
 * Cluster view model for a MobilityLabGroup entity: entityClass names the entity type, and
 * putEntity takes the entity and copies the group's name into a field shown in the Name column.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;

@ObjectPermissions(
		read = @Permission(
				access = AccessLevel.EVERYONE))
public class ClusterMobilityLabGroup extends ClusterModel<MobilityLabGroup> {
	private String name;

	@Override
	public Class<MobilityLabGroup> entityClass() {
		return MobilityLabGroup.class;
	}

	@Display(name = "Name", orderingHint = 30)
	public String getName() {
		return name;
	}

	@Override
	public void putEntity(MobilityLabGroup entity) {
		// The base class handles the entity first, and the name copy follows it.
		super.putEntity(entity);
		this.name = entity.getName();
	}

	public void setName(String name) {
		this.name = name;
	}
}
