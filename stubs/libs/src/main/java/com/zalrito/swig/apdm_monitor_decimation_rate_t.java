// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * How a sensor decimates its raw samples; swigValue() is the number written
 * to a configuration's decimation select (the constant's position).
 */
public enum apdm_monitor_decimation_rate_t {
	APDM_DECIMATE_1x1, APDM_DECIMATE_5x2;

	public int swigValue() {
		return ordinal();
	}
}
