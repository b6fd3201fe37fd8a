// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.util;

import com.zalrito.APDMException;
import com.zalrito.DockingStation;
import com.zalrito.SimulatedHardware;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;

/**
 * Turns the docked sensors off or on, dock by dock (a sensor that is off
 * does not stream until it is turned on or taken out of its dock); returns
 * how many sensors were reached (0 without docked sensors).
 */
public class PowerUtil {
	public static int powerOff() {
		return forEachDock(false);
	}

	public static int powerOn() {
		return forEachDock(true);
	}

	private static int forEachDock(boolean on) {
		int reached = 0;
		try {
			int docks = DockingStation_.getNumAttached();
			for (int idx = 0; idx < docks; idx++) {
				DockingStation dock = DockingStation_.openByIndex(idx);
				try {
					if (dock.isMonitorPresent()) {
						SimulatedHardware.get().getSensorByCaseId(dock.getAttachedDevice().cmd_get_device_case_id())
								.setPoweredOn(on);
						reached++;
					}
				} finally {
					dock.close();
				}
			}
			LoggingUtil.logInfo("Powered " + (on ? "on" : "off") + " " + reached + " docked sensor(s)");
		} catch (APDMException e) {
			LoggingUtil.logError("Could not power " + (on ? "on" : "off") + " the sensors", e);
		}
		return reached;
	}
}
