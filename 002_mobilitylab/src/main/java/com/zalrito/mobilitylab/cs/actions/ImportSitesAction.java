/*
 * Defines a synchronous admin tool action, under a named import rule, for uploading a sites CSV
 * file. The file travels in an ImportSitesParams object created along with the action, and
 * wasCalled drops the file's data once the call has been made.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.actions.RemoteActionWithParameters;
import cc.alcina.framework.common.client.actions.SynchronousAction;
import cc.alcina.framework.common.client.job.NonRootTask;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.dirndl.action.ToolAction;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_IMPORT_USER_DATA_ACTION"))
@Registration({ PermissibleAction.class, ToolAction.class })
@Reflected
public class ImportSitesAction extends RemoteActionWithParameters<ImportSitesParams>
		implements Serializable, SynchronousAction, NonRootTask {
	public ImportSitesAction() {
		// Parameters exist from construction, so the form and wasCalled have an object to work
		// with.
		setParameters(new ImportSitesParams());
	}

	@Override
	public AccessLevel accessLevel() {
		return AccessLevel.ADMIN;
	}

	@Override
	public String getActionName() {
		return "Upload sites .csv file";
	}

	@Override
	public String getDescription() {
		return "Upload sites .csv file";
	}

	public String rule() {
		// Matches the rule string in the WebMethod annotation above.
		return "RULE_IMPORT_USER_DATA_ACTION";
	}

	@Override
	public void wasCalled() {
		// clear references to all instances of fileData
		if (getParameters().getFile() != null) {
			// Skipped when no file was chosen, since the field is then null.
			getParameters().getFile().clear();
		}
	}
}
