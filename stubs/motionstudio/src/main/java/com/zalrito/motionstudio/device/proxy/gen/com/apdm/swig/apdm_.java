// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig;

import com.zalrito.swig.apdm_streaming_config_t;

/**
 * The device library's plain functions.
 */
public class apdm_ {
	/**
	 * Sets the streaming configuration to the defaults: channel 0, 128 Hz.
	 */
	public static void apdm_init_streaming_config(apdm_streaming_config_t config) {
		config.setWireless_channel((short) 0);
		config.setSample_rate(128);
		config.setInitialized(true);
	}
}
