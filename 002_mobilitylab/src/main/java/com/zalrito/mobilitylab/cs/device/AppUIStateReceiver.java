/*
 * Receives UI requests; get() resolves the registered implementation through the Registry, and
 * updateUIState passes each request in.
 */
package com.zalrito.mobilitylab.cs.device;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

public interface AppUIStateReceiver {
    public static AppUIStateReceiver get() {
        return Registry.impl(AppUIStateReceiver.class);
    }

    public abstract void updateUIState(UiRequest uiRequest);
}
