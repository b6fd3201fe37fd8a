/*
 * Cluster projection of a study membership that flattens the related study, user, site and role
 * into display strings. The display ordering hints put the columns in the order user, study, site,
 * role, permissions.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;

import java.util.Optional;

@ObjectPermissions(read = @Permission(access = AccessLevel.EVERYONE))
public class ClusterStudyMembership extends ClusterModel<StudyMembership> {
	private String study;

	private String user;

	private String site;

	private String role;

	private String permissions;

	@Override
	public Class<StudyMembership> entityClass() {
		return StudyMembership.class;
	}

	@Display(name = "Permissions", orderingHint = 70)
	public String getPermissions() {
		return permissions;
	}

	@Display(name = "Role", orderingHint = 60)
	public String getRole() {
		return role;
	}

	@Display(name = "Site", orderingHint = 50)
	public String getSite() {
		return site;
	}

	@Display(name = "Study", orderingHint = 40)
	public String getStudy() {
		return study;
	}

	@Display(name = "User", orderingHint = 30)
	public String getUser() {
		return user;
	}

	@Override
	public void putEntity(StudyMembership entity) {
		super.putEntity(entity);
		study = entity.getStudy().displayName();
		user = entity.getMobilityLabUser().displayName();
		site = Optional.ofNullable(entity.getSite()).map(Site::displayName)
				.orElse(null);
		role = entity.getStudyRole().displayName();
		permissions = entity.getStudyRole().getStudyPermissions().toString();
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setStudy(String study) {
		this.study = study;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
