/*
 * Persistent user group with a name and three many-to-many memberships: groups it contains, groups
 * it belongs to, and member users. memberGroups owns the group_group join table and memberOfGroups
 * is its inverse, mapped by it; user membership is stored in user_group. The class is registered
 * as the IGroup implementation, its setters fire property-change events, and its comparison key is
 * the lower-cased name.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.IGroup;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.gwt.client.gwittir.customiser.ListCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;

import com.zalrito.mobilitylab.cs.csobjects.ClusterRoleValidator;
import com.zalrito.mobilitylab.cs.persistent.cluster.ClusterRole;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Create and delete need admin access; read and write allow admin or owner, and reading is also
 * checked against RULE_GROUP_READ. The registration makes this class the IGroup and PersistentImpl
 * implementation.
 */
@SuppressWarnings("serial")
@Entity
@Table(name = "groups")
@SequenceGenerator(allocationSize = 1, name = "groups_id_seq", sequenceName = "groups_id_seq")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class),
		@Action(actionClass = EditAction.class),
		@Action(actionClass = CreateAction.class),
		@Action(actionClass = DeleteAction.class) })
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN), read = @Permission(access = AccessLevel.ADMIN_OR_OWNER, rule = "RULE_GROUP_READ"), write = @Permission(access = AccessLevel.ADMIN_OR_OWNER), delete = @Permission(access = AccessLevel.ADMIN))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
@Registration({ PersistentImpl.class, IGroup.class })
public class MobilityLabGroup extends
		MxEntity<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup>
		implements IGroup,
		Comparable<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup>,
		SearchResult {
	// Looks the group up in Domain by an exact groupName match and casts the result to this class.
	public static com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup byName(
			String name) {
		return (com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup) Domain
				.by(com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup.class,
						"groupName", name);
	}

	// Starts as an empty string, so the name, display name and comparison key are not null unless
	// setGroupName(null) is called.
	private String groupName = "";

	// Owning side of group_group: this group is the source and its members are the targets. It
	// starts as an empty set, so a new group never returns null here.
	private Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup> memberGroups = new LiSet<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup>();

	// Inverse of memberGroups, made up of the groups whose memberGroups contain this one.
	private Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup> memberOfGroups = new LiSet<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup>();

	// Owning side of user_group, paired with each user's secondaryGroups.
	private Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabUser> memberUsers = new LiSet<com.zalrito.mobilitylab.cs.persistent.MobilityLabUser>();

	// Zero until the groups_id_seq sequence assigns a database id.
	protected volatile long id = 0L;

	public MobilityLabGroup() {
	}

	// Builds a group with only its id set; the name stays the empty default.
	public MobilityLabGroup(long id) {
		this.id = id;
	}

	public MobilityLabGroup(long id, String groupName) {
		this.id = id;
		this.groupName = groupName;
	}

	@Override
	public int compareTo(
			com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup o) {
		// Delegates to the ordering inherited from MxEntity.
		return _compareTo(o);
	}

	@Override
	protected String comparisonString() {
		// Lower-cases the name so "Admins" and "admins" give the same key; a null name gives null.
		return getGroupName() == null ? null : getGroupName().toLowerCase();
	}

	@Override
	public String displayName() {
		// Returns the name as stored, without lower-casing it.
		return groupName;
	}

	@Column(name = "group_name")
	@Display(name = "Name", orderingHint = 1)
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)) })
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	public String getGroupName() {
		// Anyone may read the name; only an admin may change it.
		return groupName;
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "groups_id_seq")
	public long getId() {
		return id;
	}

	@ManyToMany(targetEntity = com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup.class)
	@JoinTable(name = "group_group", joinColumns = @JoinColumn(name = "src_group_id"), inverseJoinColumns = @JoinColumn(name = "tgt_group_id"))
	@Association(implementationClass = com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup.class, propertyName = "memberOfGroups")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	@Validator(ClusterRoleValidator.class)
	public Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup> getMemberGroups() {
		// Writes need admin access and go through ClusterRoleValidator.
		return memberGroups;
	}

	@ManyToMany(mappedBy = "memberGroups", targetEntity = com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup.class)
	@Association(implementationClass = com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup.class, propertyName = "memberGroups")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN))
	@Display(name = "Member of groups", orderingHint = 90, visible = @Permission(access = AccessLevel.ADMIN))
	@Custom(customiserClass = ListCustomiser.class, parameters = @NamedParameter(name = "maxSelectedItems", intValue = 9999))
	@Validator(ClusterRoleValidator.class)
	public Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup> getMemberOfGroups() {
		// Because this side is mapped by memberGroups, JPA saves a membership change only when it
		// is made on the other group's memberGroups. The list editor is shown to admins and allows
		// up to 9999 selections.
		return memberOfGroups;
	}

	@ManyToMany(targetEntity = com.zalrito.mobilitylab.cs.persistent.MobilityLabUser.class)
	@JoinTable(name = "user_group", joinColumns = @JoinColumn(name = "group_id"), inverseJoinColumns = @JoinColumn(name = "user_id"))
	@Display(name = "Member users", orderingHint = 95)
	@Association(implementationClass = com.zalrito.mobilitylab.cs.persistent.MobilityLabUser.class, propertyName = "secondaryGroups")
	@Custom(customiserClass = ListCustomiser.class, parameters = @NamedParameter(name = "maxSelectedItems", intValue = 9999))
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ROOT, rule = "RULE_GROUP_WRITE"))
	@ModalDisplay({ @ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ) })
	@Validator(ClusterRoleValidator.class)
	public Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabUser> getMemberUsers() {
		// Writes need root access under RULE_GROUP_WRITE and go through ClusterRoleValidator.
		return memberUsers;
	}

	@Override
	@Transient
	public String getName() {
		// The IGroup name is the group name; it is marked transient so it is not mapped as its own
		// column.
		return getGroupName();
	}

	public boolean provideIsClusterGroup() {
		// Passes the domain identity of this group, cast back to this class, to ClusterRole.
		return ClusterRole
				.isClusterGroup((com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup) domainIdentity());
	}

	public void setGroupName(String groupName) {
		String old_groupName = this.groupName;
		this.groupName = groupName;
		// Fires a property-change event carrying the old and new name.
		propertyChangeSupport().firePropertyChange("groupName", old_groupName,
				groupName);
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMemberGroups(Set<? extends IGroup> memberGroups) {
		Set<? extends IGroup> old_memberGroups = this.memberGroups;
		// The parameter type is widened to match IGroup, but the set is stored by cast, so callers
		// must pass a set of MobilityLabGroup.
		this.memberGroups = (Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup>) memberGroups;
		propertyChangeSupport().firePropertyChange("memberGroups",
				old_memberGroups, memberGroups);
	}

	public void setMemberOfGroups(
			Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup> memberOfGroups) {
		Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup> old_memberOfGroups = this.memberOfGroups;
		// Replaces the whole set instead of adding to it, then fires a property-change event with
		// both sets.
		this.memberOfGroups = memberOfGroups;
		propertyChangeSupport().firePropertyChange("memberOfGroups",
				old_memberOfGroups, memberOfGroups);
	}

	public void setMemberUsers(Set<? extends IUser> memberUsers) {
		Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabUser> old_memberUsers = this.memberUsers;
		// Stored by cast like setMemberGroups, so the set must hold MobilityLabUser elements.
		this.memberUsers = (Set<com.zalrito.mobilitylab.cs.persistent.MobilityLabUser>) memberUsers;
		propertyChangeSupport().firePropertyChange("memberUsers",
				old_memberUsers, memberUsers);
	}

	@Override
	public String toString() {
		// Same text as getName, which is the group name.
		return getName();
	}
}
