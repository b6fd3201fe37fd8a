// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * A buffer of bytes handed to the device library; cast() is the buffer
 * itself.
 */
public class UCharArray {
	private final byte[] buffer;

	public UCharArray(int size) {
		buffer = new byte[size];
	}

	public byte[] cast() {
		return buffer;
	}
}
