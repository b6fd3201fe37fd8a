/*
 * Cluster projection of a StudyRole that adds only the role name for display.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.zalrito.mobilitylab.cs.persistent.StudyRole;

@ObjectPermissions(read = @Permission(access = AccessLevel.EVERYONE))
public class ClusterStudyRole extends ClusterModel<StudyRole> {
	private String name;

	@Override
	public Class<StudyRole> entityClass() {
		return StudyRole.class;
	}

	@Display(name = "Name", orderingHint = 30)
	public String getName() {
		return name;
	}

	@Override
	public void putEntity(StudyRole entity) {
		super.putEntity(entity);
		name = entity.getName();
	}

	public void setName(String name) {
		this.name = name;
	}
}
