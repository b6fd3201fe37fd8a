/*
 * Defines a synchronous admin tool action for uploading a devices CSV file. The file travels in an
 * ImportDevicesParams object created along with the action, and once the call has been made
 * wasCalled drops the file's data from those parameters.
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

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN))
@Registration({ PermissibleAction.class, ToolAction.class })
@Reflected
public class ImportDevicesAction extends RemoteActionWithParameters<ImportDevicesParams>
		implements Serializable, SynchronousAction, NonRootTask {
	public ImportDevicesAction() {
		// Parameters exist from construction, so the form and wasCalled have an object to work
		// with.
		setParameters(new ImportDevicesParams());
	}

	@Override
	public AccessLevel accessLevel() {
		return AccessLevel.ADMIN;
	}

	@Override
	public String getActionName() {
		return "Upload devices .csv file";
	}

	@Override
	public String getDescription() {
		return "Upload devices .csv file";
	}

	@Override
	public void wasCalled() {
		// The file stays null if the user submitted without choosing one, so clearing is skipped
		// in that case.
		if (getParameters().getFile() != null) {
			// clear references to all instances of fileData
			getParameters().getFile().clear();
		}
	}
}
