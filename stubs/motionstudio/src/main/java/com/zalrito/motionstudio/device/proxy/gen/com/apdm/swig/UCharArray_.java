// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig;

import com.zalrito.swig.UCharArray;

/**
 * Makes device library byte buffers.
 */
public class UCharArray_ {
	public static UCharArray __newInstance(int size) {
		return new UCharArray(size);
	}
}
