/*
 * Describes a root-only, synchronous remote tool action that uploads a cluster roles .csv file,
 * with ImportClusterRolesParams carrying the file and the user id. The rule name matches
 * ExportClusterRolesAction's and is stated both in the annotation and in rule(). After the call,
 * wasCalled() clears the held file data.
 */
package com.zalrito.mobilitylab.cs.actions.cluster;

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

@WebMethod(customPermission = @Permission(access = AccessLevel.ROOT, rule = "RULE_IMPORT_CLUSTER_ROLES_DATA_ACTION"))
@Reflected
@Registration( {PermissibleAction.class,
		ToolAction.class})
public class ImportClusterRolesAction
		extends
		RemoteActionWithParameters<ImportClusterRolesParams>
		implements Serializable, SynchronousAction, NonRootTask {
	// The params constructor records the current user's id, so the action is tied to whoever built
	// it.
	public ImportClusterRolesAction() {
		setParameters(new ImportClusterRolesParams());
	}

	@Override
	public AccessLevel accessLevel() {
		return AccessLevel.ROOT;
	}

	@Override
	public String getActionName() {
		return "Upload cluster roles .csv file";
	}

	@Override
	public String getDescription() {
		return "Upload cluster roles .csv file";
	}

	@Override
	public String rule() {
		return "RULE_IMPORT_CLUSTER_ROLES_DATA_ACTION";
	}

	// The null check covers params whose file was never chosen, because the params constructor
	// leaves the file unset.
	@Override
	public void wasCalled() {
		if (getParameters().getFile() != null) {
			getParameters().getFile().clear();
		}
	}
}
