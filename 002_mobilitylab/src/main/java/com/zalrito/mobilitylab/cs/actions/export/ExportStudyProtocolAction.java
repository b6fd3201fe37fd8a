/*
 * Describes an admin-level tool action that exports the study protocol as an .xml file, with an
 * ExportStudyProtocolRequest as its parameters. Like the devices and ccts users exports, it states
 * a level but no rule name.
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

import com.zalrito.mobilitylab.cs.publication.ExportStudyProtocolRequest;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN))
@Reflected
@Registration( {PermissibleAction.class,
		ToolAction.class})
public class ExportStudyProtocolAction
		extends
		LocalActionWithParameters<ExportStudyProtocolRequest>
		implements Serializable, NonRootTask {
	// Each instance starts with its own new request; unlike the report actions, no delivery type
	// is set.
	public ExportStudyProtocolAction() {
		setParameters(new ExportStudyProtocolRequest());
	}

	public AccessLevel accessLevel() {
		return AccessLevel.ADMIN;
	}

	// Returns the description, so name and description read "Export study protocol .xml file".
	@Override
	public String getActionName() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Export study protocol .xml file";
	}
}
