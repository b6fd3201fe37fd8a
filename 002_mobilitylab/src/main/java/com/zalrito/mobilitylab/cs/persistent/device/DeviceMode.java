/*
 * Enumerates the operating modes a device can be set to, reflected for framework use.
 */
package com.zalrito.mobilitylab.cs.persistent.device;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

@Reflected
public enum DeviceMode {
	SYNCHRONIZED_STREAMING,SYNCHRONIZED_LOGGING, LOW_POWER_LOGGING, COUGH, ACTIGRAPHY, PASSIVE_LUMBAR
}
