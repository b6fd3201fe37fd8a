// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see SimulatedHardware): written from its callers in this project.
package com.zalrito;

/**
 * An open docking station and the sensor docked in it (if any).
 */
public class DockingStation {
	/**
	 * The number of docking stations attached (one per simulated sensor).
	 */
	public static int getNumAttached() throws APDMException {
		return SimulatedHardware.get().getSensors().size();
	}

	private Device attachedDevice;

	private boolean open = true;

	public DockingStation(Device attachedDevice) {
		this.attachedDevice = attachedDevice;
	}

	public void close() throws APDMException {
		open = false;
	}

	public Device getAttachedDevice() throws APDMException {
		if (!isMonitorPresent()) {
			throw new APDMException("No sensor is docked");
		}
		return attachedDevice;
	}

	public boolean isMonitorPresent() throws APDMException {
		if (!open) {
			throw new APDMException("The docking station is closed");
		}
		return attachedDevice != null && SimulatedHardware.get()
				.getSensorByCaseId(attachedDevice.cmd_get_device_case_id()).isDocked();
	}
}
