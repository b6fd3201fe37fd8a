/*
 * Supplies the display name of a nonstandard object action through TextProvider, with "Update
 * Trials" passed as the default text.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.instances.NonstandardObjectAction;
import cc.alcina.framework.common.client.provider.TextProvider;

public class UpdateTrialsAction extends NonstandardObjectAction {
	@Override
	public String getActionName() {
		return TextProvider.get().getUiObjectText(getClass(),
				TextProvider.DISPLAY_NAME, "Update Trials");
	}
}
