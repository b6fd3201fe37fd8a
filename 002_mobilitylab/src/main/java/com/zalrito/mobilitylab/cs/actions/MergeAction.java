package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.instances.NonstandardObjectAction;
import cc.alcina.framework.common.client.provider.TextProvider;

/**
 * Display name comes from the text provider, keyed by this class; the literal is the fallback.
 */
public class MergeAction extends NonstandardObjectAction {
	@Override
	public String getActionName() {
		return TextProvider.get().getUiObjectText(getClass(), TextProvider.DISPLAY_NAME, "Merge with another study");
	}
}
