// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.swt.widgets.Shell;

/**
 * The firmware of the first hardware generation. The simulated sensors are
 * checked and updated as the second generation's (V2FirmwareUtil), whose
 * firmware files stand for both.
 */
public class FirmwareUtil {
	/**
	 * True when the docked sensors' firmware is (now) up to date; see
	 * V2FirmwareUtil.checkFirmware.
	 */
	public static boolean checkFirmware(Shell shell) {
		return V2FirmwareUtil.checkFirmware(shell);
	}
}
