// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy;

/**
 * Access to the device library. Callers push a name for each sequence of
 * hardware calls under CONTEXT_SEQUENCE (LooseContext) so that the calls
 * can be told apart in logs.
 */
public class ApdmHardwareProxy {
	public static final String CONTEXT_SEQUENCE = ApdmHardwareProxy.class.getName() + ".CONTEXT_SEQUENCE";

	/**
	 * Besides using the hardware directly (no mode set): RECORD also writes
	 * the hardware calls to a file, REPLAY answers them from such a file
	 * instead of the hardware (the "hardware_proxy_mode" and
	 * "hardware_proxy_replay_path" properties).
	 */
	public enum Mode {
		RECORD, REPLAY
	}
}
