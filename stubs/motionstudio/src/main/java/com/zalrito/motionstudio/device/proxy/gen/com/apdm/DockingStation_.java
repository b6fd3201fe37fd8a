// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm;

import com.zalrito.APDMException;
import com.zalrito.DockingStation;

/**
 * The docking stations attached to this computer: none without hardware.
 */
public class DockingStation_ {
	public static int getNumAttached() throws APDMException {
		return 0;
	}

	public static DockingStation openByIndex(int index) throws APDMException {
		if (index < 0 || index >= getNumAttached()) {
			throw new APDMException("No docking station at index " + index);
		}
		throw new APDMException("No docking station at index " + index);
	}
}
