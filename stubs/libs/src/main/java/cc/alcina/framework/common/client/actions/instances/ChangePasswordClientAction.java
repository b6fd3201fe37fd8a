// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.actions.instances;

import cc.alcina.framework.common.client.actions.PermissibleAction;

public class ChangePasswordClientAction extends PermissibleAction {
	@Override
	public String getActionName() {
		return "Change password";
	}
}
