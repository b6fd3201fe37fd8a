// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig;

import com.zalrito.swig.apdm_streaming_config_t;

/**
 * Makes device library streaming configurations.
 */
public class apdm_streaming_config_t_ {
	public static apdm_streaming_config_t __newInstance() {
		return new apdm_streaming_config_t();
	}
}
