/*
 * Describes a group-restricted "Device upload status" report action, whose parameters are an
 * UploadStatusRequest set up for print delivery. The annotation, accessLevel() and rule() all
 * state GROUP access with the "Auditors" rule, so they must be kept in step.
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

import com.zalrito.mobilitylab.cs.publication.UploadStatusRequest;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.GROUP, rule = "Auditors"))
@Reflected
@Registration( {PermissibleAction.class,
		cc.alcina.framework.gwt.client.dirndl.action.ReportAction.class})
public class UploadStatusAction
		extends
		LocalActionWithParameters<UploadStatusRequest>
		implements Serializable, NonRootTask {
	// Each instance gets a fresh request already marked for PRINT delivery.
	public UploadStatusAction() {
		setParameters(new UploadStatusRequest());
		getParameters().putContentDeliveryType(ContentDeliveryType.PRINT);
	}

	public AccessLevel accessLevel() {
		return AccessLevel.GROUP;
	}

	@Override
	public String getActionName() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Device upload status";
	}

	// Here the rule value is a group name, matching the GROUP access level, rather than a RULE_
	// constant as in the admin actions.
	@Override
	public String rule() {
		return "Auditors";
	}
}
