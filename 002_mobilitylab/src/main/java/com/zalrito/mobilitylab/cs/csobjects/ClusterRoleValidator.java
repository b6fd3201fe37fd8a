/*
 * Validates a proposed new value for a collection that links users and groups, so that
 * cluster-role group memberships are not edited here and no redundant membership is added. The
 * framework calls onProperty and setSourceObject before validate. onProperty records whether the
 * property holds groups or users, and validate picks the group or user check from that. Each check
 * compares the stored collection with the proposed one and rejects changed elements with a
 * ValidationException.
 */
package com.zalrito.mobilitylab.cs.csobjects;

import cc.alcina.framework.common.client.gwittir.validator.RequiresSourceValidator;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.reflection.Property;
import cc.alcina.framework.common.client.util.Intersection;

import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.cluster.ClusterRole;
import com.google.common.base.Preconditions;
import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

import java.util.Arrays;
import java.util.Collection;

@Reflected
public class ClusterRoleValidator implements Validator, RequiresSourceValidator {
	private Entity sourceObject;

	private Property property;

	/**
	 * The element type of the validated association, either user or group; it decides which check
	 * validate runs.
	 */
	private Class deltaType;

	public void onProperty(Property property) {
		// The element type comes from the property's Association annotation; checkArgument throws
		// IllegalArgumentException for any type other than user or group.
		deltaType = property.annotation(Association.class).implementationClass();
		Preconditions.checkArgument(deltaType == MobilityLabUser.class || deltaType == MobilityLabGroup.class);
		this.property = property;
	}

	public void setSourceObject(Entity sourceObject) {
		this.sourceObject = sourceObject;
	}

	/**
	 * Needs onProperty and setSourceObject to have run first; the value is returned unchanged when
	 * no rule is broken.
	 */
	public Object validate(Object value) throws ValidationException {
		if (deltaType == MobilityLabGroup.class) {
			// values is the new targets of group membership - check that the
			// user does not already have membership via the cluster role
			validateGroupDelta(value);
		} else {
			// values is the new users set - check that if one is added to a
			// group
			// that would be in the cluster role, the user does not already
			// have
			// this cluster role
			validateUserDelta(value);
		}
		return value;
	}

	private void validateGroupDelta(Object value) throws ValidationException {
		// The source may be something other than a user; user is then null and only the
		// cluster-group check runs.
		MobilityLabUser user = sourceObject instanceof MobilityLabUser ? (MobilityLabUser) sourceObject : null;
		Collection<MobilityLabGroup> oldValues = (Collection<MobilityLabGroup>) property.get(sourceObject);
		Collection<MobilityLabGroup> newValues = (Collection<MobilityLabGroup>) value;
		try {
			// Each element in the delta between the stored and the proposed group collections is
			// checked.
			Intersection//
					.of(oldValues, newValues)//
					.delta()//
					.forEach(group -> {
						if (ClusterRole.isClusterGroup(group)) {
							// A RuntimeException is thrown from inside the lambda to leave
							// forEach; the catch below turns it into a ValidationException with
							// the same message.
							throw new RuntimeException(
									"Modification of a user's cluster roles is not permitted from this screen");
						}
						if (user != null) {
							// The change is rejected when the group contains the group of any
							// cluster role the user already holds.
							Arrays.stream(ClusterRole.values())//
									.filter(r -> group.containsGroup(r.group()) && ClusterRole.hasClusterRole(user, r))
									.forEach(r -> {
										throw new RuntimeException(
												"This would add a redundant group membership. The  user already has access via their cluster roles");
									});
						}
					});
		} catch (Exception e) {
			// Any exception raised in the try, including one from property.get or a cast, becomes
			// a ValidationException carrying its message.
			throw new ValidationException(e.getMessage());
		}
	}

	private void validateUserDelta(Object value) throws ValidationException {
		// In this branch the source object is expected to be a group, since the property holds
		// users.
		MobilityLabGroup group = (MobilityLabGroup) sourceObject;
		Collection<MobilityLabUser> oldValues = (Collection<MobilityLabUser>) property.get(sourceObject);
		Collection<MobilityLabUser> newValues = (Collection<MobilityLabUser>) value;
		try {
			Intersection//
					.of(oldValues, newValues)//
					.delta()//
					.forEach(u -> {
						// This test does not depend on u, so any change to the users of a cluster
						// group is rejected.
						if (ClusterRole.isClusterGroup(group)) {
							throw new RuntimeException("Cannot modify the users of a cluster group");
						}
						Arrays.stream(ClusterRole.values())//
								.filter(r -> r.group() != null && r.group().containsUser(u))
								.forEach(r -> {
									// The change is rejected when the edited group contains such a
									// role's group, because the user already reaches it through
									// the role.
									if (group.containsGroup(r.group())) {
										throw new RuntimeException(
												"This would add a redundant group membership. The modified user already has access via their cluster roles");
									}
								});
					});
		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}
	}
}
