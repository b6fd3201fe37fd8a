/*
 * Cluster projection of a Site that adds only the site name for display.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.zalrito.mobilitylab.cs.persistent.Site;

@ObjectPermissions(read = @Permission(access = AccessLevel.EVERYONE))
public class ClusterSite extends ClusterModel<Site> {
	private String name;

	@Override
	public Class<Site> entityClass() {
		return Site.class;
	}

	@Display(name = "Name", orderingHint = 30)
	public String getName() {
		return name;
	}

	@Override
	public void putEntity(Site entity) {
		super.putEntity(entity);
		name = entity.getName();
	}

	public void setName(String name) {
		this.name = name;
	}
}
