/*
 * Bindable bean describing a sensor setup: the device id at each labelled placement, optional
 * custom labels, the wireless channel and the device mode. A new instance is empty and invalid
 * until a loader fills placements and calls setValidConfig(true).
 */
package com.zalrito.mobilitylab.cs.device;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

import com.zalrito.common.util.ReservedLabels;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;

import java.util.LinkedHashMap;
import java.util.Map;

@Bean
public class UserHardwareConfiguration extends Bindable {
    /**
     * Maps placement to device id; the LinkedHashMap keeps insertion order, and a repeated
     * placement keeps the last device put. The getter returns this live map, so callers fill it in
     * place.
     */
    private Map<ReservedLabels, String> placements = new LinkedHashMap<ReservedLabels, String>();

    private Map<ReservedLabels, String> customLabels = new LinkedHashMap<ReservedLabels, String>();

    /**
     * Defaults to channel 0, and the mode defaults to SYNCHRONIZED_STREAMING, unless a setter
     * changes them.
     */
    private short wirelessChannel = 0;

    private DeviceMode deviceMode = DeviceMode.SYNCHRONIZED_STREAMING;

    /**
     * False by default, so a bare instance reads as unusable until a loader sets it.
     */
    private boolean validConfig = false;

    public UserHardwareConfiguration() {
        super();
    }

    public Map<ReservedLabels, String> getCustomLabels() {
        return customLabels;
    }

    public DeviceMode getDeviceMode() {
        return deviceMode;
    }

    public Map<ReservedLabels, String> getPlacements() {
        return placements;
    }

    public short getWirelessChannel() {
        return wirelessChannel;
    }

    public boolean isValidConfig() {
        return validConfig;
    }

    public void setCustomLabels(Map<ReservedLabels, String> customLabels) {
        this.customLabels = customLabels;
    }

    public void setDeviceMode(DeviceMode deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setPlacements(Map<ReservedLabels, String> placements) {
        this.placements = placements;
    }

    public void setValidConfig(boolean validConfig) {
        this.validConfig = validConfig;
    }

    public void setWirelessChannel(short wirelessChannel) {
        this.wirelessChannel = wirelessChannel;
    }
}
