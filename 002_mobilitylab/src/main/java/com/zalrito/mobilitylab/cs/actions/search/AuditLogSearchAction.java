/*
 * An admin-only tool action that takes the user to the audit-log search screen by returning a
 * fresh DomainTransformEventInfoPlace. It is registered both as a permissible action and as a tool
 * action, so it can be found through either registration.
 */
package com.zalrito.mobilitylab.cs.actions.search;

import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.dirndl.action.PlaceAction;
import cc.alcina.framework.gwt.client.dirndl.action.ToolAction;

import com.zalrito.mobilitylab.cs.place.DomainTransformEventInfoPlace;
import com.google.gwt.place.shared.Place;

/**
 * Access needs ADMIN level plus the rule string, and rule() returns the same string, so change
 * both together.
 */
@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN,rule = "RULE_SEARCH_AUDIT_LOGS"))
@Reflected
@Registration({ PermissibleAction.class, ToolAction.class })
public class AuditLogSearchAction extends PermissibleAction implements PlaceAction {
	@Override
	public String getActionName() {
		return "Search audit logs";
	}
	
	@Override
	public String getDescription() {
		// An empty description means no extra text beyond the action name.
		return "";
	}

	@Override
	public Place getTargetPlace() {
		// Returns a new place each call, so no search state carries over between invocations.
		return new DomainTransformEventInfoPlace();
	}

	@Override
	public String rule() {
		return "RULE_SEARCH_AUDIT_LOGS";
	}
}
