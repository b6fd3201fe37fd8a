// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.wizards;

/**
 * The sensor calibration of the host: what is calibrated.
 */
public class CalibrationWizard {
	public enum CalibrationType {
		GYROSCOPE
	}
}
