/*
 * Defines a local admin tool action with no parameters (Void), registered both as a permissible
 * action and as a tool action, that opens all MX data tables.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.LocalActionWithParameters;
import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.dirndl.action.ToolAction;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN))
@Registration({ PermissibleAction.class, ToolAction.class })
@Reflected
public class EntityPlacesAction extends LocalActionWithParameters<Void> implements Serializable {
	@Override
	public AccessLevel accessLevel() {
		// Returns the same ADMIN level as the WebMethod permission, so the two checks agree.
		return AccessLevel.ADMIN;
	}

	@Override
	public String getActionName() {
		return "All MX data tables";
	}

	@Override
	public String getDescription() {
		// Same text as the action name, but a separate literal, so changing one label leaves the
		// other as it was.
		return "All MX data tables";
	}

}
