/*
 * Describes a synchronous remote change-password action whose parameters are a
 * ChangePasswordModel. Its owner is the user named by the model's user id, which lets the
 * ADMIN_OR_OWNER permission grant the call to that user as well as to admins.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.RemoteActionWithParameters;
import cc.alcina.framework.common.client.actions.SynchronousAction;
import cc.alcina.framework.common.client.job.TransientFieldTask;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.HasOwner;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Permission;

import com.zalrito.mobilitylab.cs.csobjects.ChangePasswordModel;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.io.Serializable;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN_OR_OWNER, rule = "RULE_IMPORT_USER_DATA_ACTION"))
public class ChangePasswordServerAction
		extends RemoteActionWithParameters<ChangePasswordModel> implements Serializable, HasOwner, SynchronousAction, TransientFieldTask {
	public ChangePasswordServerAction() {
		// Parameters are created up front, so getOwner can read the user id without a null check.
		setParameters(new ChangePasswordModel());
	}

	@Override
	public String getActionName() {
		return "Change password";
	}

	@Override
	public String getDescription() {
		return "Change password";
	}

	@Override
	@AlcinaTransient
	public IUser getOwner() {
		// Resolved on each call from the parameters' user id, so changing that id changes who
		// counts as owner.
		return MobilityLabUser.byId(getParameters().getUserId());
	}

	public String rule() {
		// Returns the same rule string as the WebMethod annotation; the two are separate literals
		// that must stay matching.
		return "RULE_IMPORT_USER_DATA_ACTION";
	}
}
