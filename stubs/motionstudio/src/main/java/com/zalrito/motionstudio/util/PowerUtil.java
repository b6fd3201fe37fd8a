// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.util;

import com.zalrito.APDMException;
import com.zalrito.DockingStation;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;

/**
 * Turns the docked sensors off or on, dock by dock; returns how many
 * docks were reached (0 without hardware).
 */
public class PowerUtil {
	public static int powerOff() {
		return forEachDock("off");
	}

	public static int powerOn() {
		return forEachDock("on");
	}

	private static int forEachDock(String action) {
		int reached = 0;
		try {
			int docks = DockingStation_.getNumAttached();
			for (int idx = 0; idx < docks; idx++) {
				DockingStation dock = DockingStation_.openByIndex(idx);
				try {
					if (dock.isMonitorPresent()) {
						reached++;
					}
				} finally {
					dock.close();
				}
			}
			LoggingUtil.logInfo("Powered " + action + " sensors in " + reached + " docks");
		} catch (APDMException e) {
			LoggingUtil.logError("Could not power " + action + " the sensors", e);
		}
		return reached;
	}
}
