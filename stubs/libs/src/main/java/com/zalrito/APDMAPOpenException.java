// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito;

/**
 * The access point could not be opened (e.g. none is attached).
 */
public class APDMAPOpenException extends APDMException {
	private static final long serialVersionUID = 1L;

	public APDMAPOpenException(String message) {
		super(message);
	}
}
