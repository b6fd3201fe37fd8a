/*
 * Defines a local admin report action, under a named read rule, that produces the study protocol
 * from a ProjectDesignSpecificationRequest preset for print delivery.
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

import com.zalrito.mobilitylab.cs.publication.ProjectDesignSpecificationRequest;

import java.io.Serializable;

/**
 * The framework ReportAction is named in full because this package has its own ReportAction class,
 * which the simple name would resolve to.
 */
@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_USER_READ"))
@Registration({ PermissibleAction.class, cc.alcina.framework.gwt.client.dirndl.action.ReportAction.class })
@Reflected
public class ProjectDesignSpecificationAction extends LocalActionWithParameters<ProjectDesignSpecificationRequest>
		implements Serializable, NonRootTask {
	public ProjectDesignSpecificationAction() {
		setParameters(new ProjectDesignSpecificationRequest());
		// Must follow setParameters, since it writes into the request just installed.
		getParameters().putContentDeliveryType(ContentDeliveryType.PRINT);
	}

	@Override
	public AccessLevel accessLevel() {
		return AccessLevel.ADMIN;
	}

	@Override
	public String getActionName() {
		// Delegates so the name and description always share the same text.
		return getDescription();
	}

	@Override
	public String getDescription() {
		return "Study protocol";
	}

	public String rule() {
		return "RULE_USER_READ";
	}
}
