/*
 * Cluster view model for a MobilityLabUser entity: entityClass names the entity type, and
 * putEntity stores the user's display name, not a raw name field, in the column shown as Name.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

@ObjectPermissions(
		read = @Permission(
				access = AccessLevel.EVERYONE))
public class ClusterMobilityLabUser extends ClusterModel<MobilityLabUser> {
	private String name;

	@Override
	public Class<MobilityLabUser> entityClass() {
		return MobilityLabUser.class;
	}

	@Display(name = "Name", orderingHint = 30)
	public String getName() {
		return name;
	}

	@Override
	public void putEntity(MobilityLabUser entity) {
		// The base class handles the entity first, and displayName is read after it.
		super.putEntity(entity);
		this.name = entity.displayName();
	}

	public void setName(String name) {
		this.name = name;
	}
}
