// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * The outcome of a device operation.
 */
public enum APDM_Status {
	APDM_OK, APDM_ERROR
}
