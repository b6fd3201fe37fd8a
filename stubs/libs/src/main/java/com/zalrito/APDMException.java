// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito;

/**
 * A failure reported by the device library (e.g. no device attached).
 */
public class APDMException extends Exception {
	private static final long serialVersionUID = 1L;

	public APDMException(String message) {
		super(message);
	}

	public APDMException(String message, Throwable cause) {
		super(message, cause);
	}
}
