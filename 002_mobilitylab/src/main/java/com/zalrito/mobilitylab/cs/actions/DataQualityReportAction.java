/*
 * Defines the data-quality-report action, limited to admins under a named rule, with its label
 * looked up from the TextProvider keyed on its runtime class.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.instances.NonstandardObjectAction;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.provider.TextProvider;

@WebMethod(customPermission = @Permission(access = AccessLevel.ADMIN, rule = "RULE_AUDITOR_STUDY_ACTION"))
public class DataQualityReportAction extends NonstandardObjectAction {
	@Override
	public String getActionName() {
		return TextProvider.get().getUiObjectText(getClass(), TextProvider.DISPLAY_NAME, "Data Quality Report");
	}

	public String rule() {
		// Matches the rule string in the WebMethod annotation above.
		return "RULE_AUDITOR_STUDY_ACTION";
	}
}
