/*
 * Configuration states of an allocation group; only CONFIGURED lets a group be active.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

@Reflected
public enum DeviceAllocationGroupStatus {
    UNCONFIGURED, CONFIGURED
}
