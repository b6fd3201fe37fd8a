// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions;

import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.Permissible;

/*
 * An action a user may be permitted to perform; named for display.
 */
public class PermissibleAction implements Permissible {
	@Override
	public AccessLevel accessLevel() {
		return AccessLevel.LOGGED_IN;
	}

	public String getActionName() {
		return getClass().getSimpleName();
	}

	public String getDescription() {
		return "";
	}

	public String getDisplayName() {
		return getActionName();
	}

	@Override
	public String toString() {
		return getActionName();
	}
}
