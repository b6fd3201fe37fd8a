package com.zalrito.mobilitylab.cs;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

public class MobilityLabUtils {
	public static MobilityLabUser currentUser() {
		// Throws ClassCastException if the current user is of another type; null passes through.
		return (MobilityLabUser) PermissionsManager.get().getUser();
	}

	/**
	 * Whether the current user is a member of the Auditors group
	 */
	public static boolean isAuditor() {
		// The group is matched by this exact name.
		return PermissionsManager.get().isMemberOfGroup("Auditors");
	}

	/**
	 * Whether the current user is a member of the User Managers group
	 */
	public static boolean isUserManager() {
		return PermissionsManager.get().isMemberOfGroup("User Managers");
	}
}
