/*
 * Maps each cluster role to a MobilityLabGroup named by the constant's friendly form and tests
 * group membership for users. membersOf links each role to local instance groups.
 * ensureClusterGroups creates the cluster groups and nests each into those local groups. This
 * nesting is why removeRedundantLocalGroupMemberships can drop a user's direct local membership
 * once a matching cluster group exists.
 */
package com.zalrito.mobilitylab.cs.persistent.cluster;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

@Reflected
public enum ClusterRole {
	CLUSTER_ADMINISTRATOR,
	CLUSTER_USER_ADMINISTRATOR,
	CLUSTER_USER,
	// permission is a superset of the permissions of the "Auditors" group
	CLUSTER_CUSTOMER_CARE,
	CLUSTER_AUDITOR,
	CLUSTER_USER_MANAGER;
	/**
	 * A null group yields false.
	 */
	public static boolean canModifyClusterGroup(MobilityLabGroup group) {
		if (group == null) {
			return false;
		}
		ClusterRole role = ClusterRole.forGroup(group);
		// Cluster administrators may modify any group, including the administrator cluster group.
		if (ClusterRole.currentUserHasRoles(CLUSTER_ADMINISTRATOR)) {
			return true;
		}
		// A null role means the group is not a cluster group; user administrators may modify it.
		if (role == null) {
			return ClusterRole
					.currentUserHasRoles(ClusterRole.CLUSTER_USER_ADMINISTRATOR);
		}
		// Apart from the administrator group, which only administrators may change, user
		// administrators may modify every cluster group.
		switch (role) {
		case CLUSTER_ADMINISTRATOR:
			return false;
		default:
			return ClusterRole
					.currentUserHasRoles(ClusterRole.CLUSTER_USER_ADMINISTRATOR);
		}
	}

	public static boolean canRemoveRedundantLocalGroup(MobilityLabGroup group) {
		// Every cluster group except the administrator one may have its redundant local
		// memberships removed.
		if (ClusterRole.forGroup(group) != CLUSTER_ADMINISTRATOR) {
			return true;
		}
		return false;
	}

	public static boolean currentUserHasRoles(ClusterRole... clusterRoles) {
		return Arrays.stream(clusterRoles)
				.anyMatch(ClusterRole::currentUserHas);
	}

	public static void ensureClusterGroups() {
		Arrays.stream(ClusterRole.values()).forEach(role -> {
			MobilityLabGroup group = Domain.ensure(MobilityLabGroup.class,
					"groupName", role.groupName());
			List<MobilityLabGroup> membersOf = role.membersOf();
			membersOf.stream().forEach(g -> g.addMemberGroup(group));
		});
	}

	public static ClusterRole forGroup(MobilityLabGroup group) {
		// Looks up the constant matching the group's name, returning null when none matches.
		return CommonUtils.getEnumValueOrNull(ClusterRole.class, group.getName(),
				true, null);
	}

	public static Stream<MobilityLabGroup> groups() {
		return Arrays.stream(ClusterRole.values()).map(ClusterRole::group)
				.filter(g -> g != null);
	}

	public static boolean hasClusterRole(MobilityLabUser user) {
		return Arrays.stream(ClusterRole.values())
				.anyMatch(r -> r.group() != null && r.group().containsUser(user));
	}

	public static boolean hasClusterRole(MobilityLabUser u, ClusterRole role) {
		return role.group().containsUser(u);
	}

	public static boolean isClusterGroup(MobilityLabGroup group) {
		return Arrays.stream(ClusterRole.values())
				.anyMatch(r -> r.groupName().equals(group.getName()));
	}

	public static List<MobilityLabGroup>
			removeRedundantLocalGroupMembership(MobilityLabUser user,
					MobilityLabGroup group) {
		ClusterRole role = ClusterRole.forGroup(group);
		List<MobilityLabGroup> instanceGroups = role.membersOf();
		// Collected before removal so the result lists only groups the user was actually in.
		List<MobilityLabGroup> removedFrom = instanceGroups.stream()
				.filter(g -> g.getMemberUsers().contains(user))
				.collect(Collectors.toList());
		instanceGroups.forEach(g -> g.removeMemberUser(user));
		return removedFrom;
	}

	// clear memberships for which there's a redundant local group
	public static void removeRedundantLocalGroupMemberships(MobilityLabUser user,
			Logger logger) {
		user.getSecondaryGroups().stream()
				.filter(ClusterRole::isClusterGroup)
				.filter(ClusterRole::canRemoveRedundantLocalGroup)
				.forEach(group -> {
					List<MobilityLabGroup> removedFrom = ClusterRole
							.removeRedundantLocalGroupMembership(user, group);
					// Logs only when at least one membership was removed.
					if (removedFrom.size() > 0) {
						logger.info(
								"Removed redundant group memberships {} for user {}",
								removedFrom, user);
					}
				});
	}

	public boolean currentUserHas() {
		if (group() == null) {
			return false;
		}
		return group().containsUser(PermissionsManager.get().getUser());
	}

	public MobilityLabGroup group() {
		// Resolves the group by friendly name each call, yielding null when no group has that
		// name.
		return Optional.of(this).map(Ax::friendly)
				.map(MobilityLabGroup::byName).orElse(null);
	}

	public String groupName() {
		return Ax.friendly(this);
	}

	public List<MobilityLabGroup> membersOf() {
		// For example, CLUSTER_CUSTOMER_CARE maps to both Auditors and User Managers, while
		// CLUSTER_USER and CLUSTER_USER_ADMINISTRATOR map to no local groups.
		switch (this) {
		case CLUSTER_ADMINISTRATOR:
			return List.of(MobilityLabGroup.byName("Administrators"));
		case CLUSTER_CUSTOMER_CARE:
			return List.of(MobilityLabGroup.byName("Auditors"),
					MobilityLabGroup.byName("User Managers"));
		case CLUSTER_AUDITOR:
			return List.of(MobilityLabGroup.byName("Auditors"));
		case CLUSTER_USER_MANAGER:
			return List.of(MobilityLabGroup.byName("User Managers"));
		default:
			return List.of();
		}
	}
}
