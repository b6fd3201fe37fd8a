// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm;

import com.zalrito.DeviceConfiguration;

/**
 * Makes device library configurations.
 */
public class DeviceConfiguration_ {
	public static DeviceConfiguration __newInstance() {
		return new DeviceConfiguration();
	}
}
