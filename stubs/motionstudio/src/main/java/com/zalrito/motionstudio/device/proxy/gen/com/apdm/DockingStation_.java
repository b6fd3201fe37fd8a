// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm;

import com.zalrito.APDMException;
import com.zalrito.Device;
import com.zalrito.DockingStation;
import com.zalrito.SimulatedHardware;

import java.util.ArrayList;
import java.util.List;

/**
 * The docking stations attached to this computer: one per simulated sensor,
 * in the order of the device.simulation.sensors property.
 */
public class DockingStation_ {
	/**
	 * The module ids of the sensors now docked.
	 */
	public static List<Long> getMonitorModuleIdList() throws APDMException {
		List<Long> result = new ArrayList<>();
		for (SimulatedHardware.Sensor sensor : SimulatedHardware.get().getDockedSensors()) {
			result.add(sensor.moduleId);
		}
		return result;
	}

	public static int getNumAttached() throws APDMException {
		return SimulatedHardware.get().getSensors().size();
	}

	/**
	 * The docking station holding the sensor with this module id.
	 */
	public static DockingStation openByDeviceId(long moduleId) throws APDMException {
		SimulatedHardware.Sensor sensor = SimulatedHardware.get().getSensorByModuleId(moduleId);
		return new DockingStation(new Device(sensor.caseId));
	}

	public static DockingStation openByIndex(int index) throws APDMException {
		List<SimulatedHardware.Sensor> sensors = SimulatedHardware.get().getSensors();
		if (index < 0 || index >= sensors.size()) {
			throw new APDMException("No docking station at index " + index);
		}
		return new DockingStation(new Device(sensors.get(index).caseId));
	}
}
