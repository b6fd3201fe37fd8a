// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;

/*
 * Something permission-checked: an access level and, optionally, a rule (see
 * PermissionsManager.isPermitted).
 */
public interface Permissible {
	AccessLevel accessLevel();

	default String rule() {
		return "";
	}
}
