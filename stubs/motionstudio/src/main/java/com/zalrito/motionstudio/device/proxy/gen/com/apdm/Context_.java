// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm;

import com.zalrito.Context;

/**
 * Hands out device library contexts.
 */
public class Context_ {
	/**
	 * The time of the access point's clock (ms since the epoch): the
	 * simulated access point keeps this computer's time.
	 */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static Context getInstance() {
		return new Context();
	}
}
