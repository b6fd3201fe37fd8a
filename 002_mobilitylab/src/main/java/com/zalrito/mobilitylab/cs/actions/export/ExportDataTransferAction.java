/*
 * Describes an admin-level tool action named "Export data transfer", with an
 * ExportDataTransferRequest as its parameters. Its rule name, RULE_AUDITOR_STUDY_ACTION, appears
 * in the annotation and in rule(), and both spots must change together, as must the ADMIN level in
 * the annotation and accessLevel().
 */
package com.zalrito.mobilitylab.cs.actions.export;

import cc.alcina.framework.common.client.actions.LocalActionWithParameters;
import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.job.NonRootTask;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.dirndl.action.ToolAction;

import com.zalrito.mobilitylab.cs.publication.ExportDataTransferRequest;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_AUDITOR_STUDY_ACTION"))
@Reflected
@Registration( {PermissibleAction.class,
		ToolAction.class})
public class ExportDataTransferAction
		extends
		LocalActionWithParameters<ExportDataTransferRequest>
		implements Serializable, NonRootTask {
	// Each instance starts with its own new request.
	public ExportDataTransferAction() {
		setParameters(new ExportDataTransferRequest());
	}

	public AccessLevel accessLevel() {
		return AccessLevel.ADMIN;
	}

	// Reuses the description, so name and description cannot drift apart.
	@Override
	public String getActionName() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Export data transfer";
	}

	@Override
	public String rule() {
		return "RULE_AUDITOR_STUDY_ACTION";
	}
}
