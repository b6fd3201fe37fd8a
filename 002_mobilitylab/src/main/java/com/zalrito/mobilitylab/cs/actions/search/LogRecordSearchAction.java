/*
 * An admin-only tool action that opens the log-record search screen by returning a new
 * LogRecordPlace. It is registered as both a permissible and a tool action, like
 * AuditLogSearchAction.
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

import com.zalrito.mobilitylab.cs.place.LogRecordPlace;
import com.google.gwt.place.shared.Place;

/**
 * It uses the same ADMIN level and the same RULE_SEARCH_AUDIT_LOGS rule as AuditLogSearchAction,
 * so one grant covers both actions.
 */
@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SEARCH_AUDIT_LOGS"))
@Reflected
@Registration({ PermissibleAction.class, ToolAction.class })
public class LogRecordSearchAction extends PermissibleAction implements PlaceAction {
	@Override
	public String getActionName() {
		return "Search log records";
	}
	
	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public Place getTargetPlace() {
		return new LogRecordPlace();
	}

	// This must stay equal to the rule in the annotation above.
	@Override
	public String rule() {
		return "RULE_SEARCH_AUDIT_LOGS";
	}
}
