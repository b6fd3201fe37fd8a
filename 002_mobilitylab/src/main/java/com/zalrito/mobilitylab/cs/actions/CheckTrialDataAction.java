/*
 * Declares a nonstandard object action whose display name is requested from the text provider with
 * this class, the key "displayName" and "Check Trial Data".
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.instances.NonstandardObjectAction;
import cc.alcina.framework.common.client.provider.TextProvider;

public class CheckTrialDataAction extends NonstandardObjectAction {
    @Override
    public String getDisplayName() {
        return TextProvider.get().getUiObjectText(getClass(), "displayName", "Check Trial Data");
    }
}
