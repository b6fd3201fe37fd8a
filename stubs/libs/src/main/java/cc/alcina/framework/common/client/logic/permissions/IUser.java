// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

import java.util.Set;

public interface IUser {
	String getEmail();

	long getId();

	IGroup getPrimaryGroup();

	Set<? extends IGroup> getSecondaryGroups();

	String getUserName();

	/*
	 * "id - user name", for log and status lines.
	 */
	default String toIdNameString() {
		return getId() + " - " + getUserName();
	}
}
