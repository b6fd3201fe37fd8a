/*
 * Describes a root-only tool action that exports cluster roles as a .csv file, using an
 * ExportClusterRolesRequest as its parameters. Unlike the report actions, it sets no content
 * delivery type. It uses the same rule name as ImportClusterRolesAction, stated in both the
 * annotation and rule().
 */
package com.zalrito.mobilitylab.cs.actions.cluster;

import cc.alcina.framework.common.client.actions.LocalActionWithParameters;
import cc.alcina.framework.common.client.actions.PermissibleAction;
import cc.alcina.framework.common.client.job.NonRootTask;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.dirndl.action.ToolAction;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ROOT, rule = "RULE_IMPORT_CLUSTER_ROLES_DATA_ACTION"))
@Reflected
@Registration( {PermissibleAction.class,
		ToolAction.class})
public class ExportClusterRolesAction
		extends
		LocalActionWithParameters<ExportClusterRolesRequest>
		implements Serializable, NonRootTask {
	// The request constructor itself installs the content definition, so a new action holds a
	// complete request.
	public ExportClusterRolesAction() {
		setParameters(new ExportClusterRolesRequest());
	}

	public AccessLevel accessLevel() {
		return AccessLevel.ROOT;
	}

	// Name and description are the same string.
	@Override
	public String getActionName() {
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Export cluster roles .csv file";
	}

	@Override
	public String rule() {
		return "RULE_IMPORT_CLUSTER_ROLES_DATA_ACTION";
	}
}
