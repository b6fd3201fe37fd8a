/*
 * Describes an admin-only "Trial oversight" report action whose parameters are a
 * TrialOversightRequest prepared for print delivery. The access level and rule name appear both in
 * the WebMethod annotation and in accessLevel() and rule(), so each pair must be changed together.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.LocalActionWithParameters;
import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.job.NonRootTask;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.publication.ContentDeliveryType;

import com.zalrito.mobilitylab.cs.publication.TrialOversightRequest;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_VIEW_TRIAL_OVERSIGHT_ACTION"))
@Reflected
@Registration( {PermissibleAction.class,
		cc.alcina.framework.gwt.client.dirndl.action.ReportAction.class})
public class TrialOversightAction
		extends
		LocalActionWithParameters<TrialOversightRequest>
		implements Serializable, NonRootTask {
	// Every new instance starts with its own request already marked for PRINT delivery, so callers
	// need not set the delivery type before running it.
	public TrialOversightAction() {
		setParameters(new TrialOversightRequest());
		getParameters().putContentDeliveryType(ContentDeliveryType.PRINT);
	}

	public AccessLevel accessLevel() {
		return AccessLevel.ADMIN;
	}

	// Returns the description, so the shown name and the description are always the same text.
	@Override
	public String getActionName() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Trial oversight";
	}

	@Override
	public String rule() {
		return "RULE_VIEW_TRIAL_OVERSIGHT_ACTION";
	}
}
