/*
 * Hardware queries: get() looks up the registered implementation, which reports current and
 * previous hardware ids, readiness flags and sensor placements, and plays end-of-test beeps.
 */
package com.zalrito.mobilitylab.cs.device;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

public interface HardwareAccessor {
    public static HardwareAccessor get() {
        return Registry.impl(HardwareAccessor.class);
    }

    String getCurrentHardware();

    String getPreviousHardware();

    public abstract boolean isConfigured();

    public abstract boolean isFirmwareChecked();

    public UserHardwareConfiguration loadSensorConfiguration() throws Exception;

    void playEndTestBeeps();
}
