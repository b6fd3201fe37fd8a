// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm;

import com.zalrito.Context;

/**
 * Hands out device library contexts.
 */
public class Context_ {
	/**
	 * The time of the access point's clock (ms since the epoch); this
	 * computer's clock while no access point is attached.
	 */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static Context getInstance() {
		return new Context();
	}
}
