// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/*
 * A group of users; groups can be members of groups. Membership changes go through the setters
 * with new sets, so the change is seen as a property change.
 */
public interface IGroup {
	default void addMemberGroup(IGroup group) {
		if (!getMemberGroups().contains(group)) {
			Set<IGroup> groups = new LinkedHashSet<>(getMemberGroups());
			groups.add(group);
			setMemberGroups(groups);
		}
	}

	default void addMemberUser(IUser user) {
		if (!getMemberUsers().contains(user)) {
			Set<IUser> users = new LinkedHashSet<>(getMemberUsers());
			users.add(user);
			setMemberUsers(users);
		}
	}

	/*
	 * Whether the group is a member of this group, directly or through member groups.
	 */
	default boolean containsGroup(IGroup group) {
		return group != null && memberGroupsTransitive().contains(group);
	}

	/*
	 * Whether the user is a member of this group, directly or through member groups.
	 */
	default boolean containsUser(IUser user) {
		if (user == null) {
			return false;
		}
		if (getMemberUsers().contains(user)) {
			return true;
		}
		return memberGroupsTransitive().stream()
				.anyMatch(g -> g.getMemberUsers().contains(user));
	}

	/*
	 * The groups that are members of this group.
	 */
	Set<? extends IGroup> getMemberGroups();

	/*
	 * The groups this group is a member of.
	 */
	Set<? extends IGroup> getMemberOfGroups();

	Set<? extends IUser> getMemberUsers();

	String getName();

	/*
	 * The member groups, their member groups and so on (without this group).
	 */
	default Set<IGroup> memberGroupsTransitive() {
		Set<IGroup> result = new LinkedHashSet<>();
		Deque<IGroup> pending = new ArrayDeque<>(getMemberGroups());
		while (!pending.isEmpty()) {
			IGroup group = pending.removeFirst();
			if (group != this && result.add(group)) {
				pending.addAll(group.getMemberGroups());
			}
		}
		return result;
	}

	default void removeMemberGroup(IGroup group) {
		if (getMemberGroups().contains(group)) {
			Set<IGroup> groups = new LinkedHashSet<>(getMemberGroups());
			groups.remove(group);
			setMemberGroups(groups);
		}
	}

	default void removeMemberUser(IUser user) {
		if (getMemberUsers().contains(user)) {
			Set<IUser> users = new LinkedHashSet<>(getMemberUsers());
			users.remove(user);
			setMemberUsers(users);
		}
	}

	void setMemberGroups(Set<? extends IGroup> memberGroups);

	void setMemberUsers(Set<? extends IUser> memberUsers);
}
