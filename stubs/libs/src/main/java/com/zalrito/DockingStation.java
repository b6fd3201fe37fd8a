// Stand-in for the maker's device library class of this name (not published; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito;

/**
 * An open docking station and the sensor docked in it (if any).
 */
public class DockingStation {
	private Device attachedDevice;

	private boolean open = true;

	public DockingStation(Device attachedDevice) {
		this.attachedDevice = attachedDevice;
	}

	public void close() throws APDMException {
		open = false;
	}

	public Device getAttachedDevice() throws APDMException {
		if (!open || attachedDevice == null) {
			throw new APDMException("No sensor is docked");
		}
		return attachedDevice;
	}

	public boolean isMonitorPresent() throws APDMException {
		return open && attachedDevice != null;
	}
}
