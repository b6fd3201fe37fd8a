// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * The findings of a sensor's offset self test, as bits of its status'
 * result code: swigValue() is the bit.
 */
public enum apdm_device_offset_test_code_t {
	APDM_BAD_ACCELEROMETER_OFFSET, APDM_BAD_GYROSCOPE_OFFSET, APDM_BAD_MAGNETOMETER_OFFSET;

	public int swigValue() {
		return 1 << ordinal();
	}
}
