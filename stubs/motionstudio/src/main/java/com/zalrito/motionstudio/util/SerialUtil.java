// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.util;

import java.util.ArrayList;
import java.util.List;

import com.fazecast.jSerialComm.SerialPort;
import com.zalrito.common.jvm.util.ReturnStatus;

/**
 * Sensors attached as serial ports (virtual COM mode) instead of USB
 * devices. Found through jSerialComm: the ports whose description or
 * descriptive name matches the regular expression of the system property
 * "serial.sensorPortPattern" (none without it).
 */
public class SerialUtil {
	public static List<SerialPort> getOpalSerialPorts() {
		List<SerialPort> result = new ArrayList<>();
		String pattern = System.getProperty("serial.sensorPortPattern");
		if (pattern == null || pattern.isEmpty()) {
			return result;
		}
		for (SerialPort port : SerialPort.getCommPorts()) {
			String description = port.getPortDescription() + " " + port.getDescriptivePortName();
			if (description.matches(pattern)) {
				result.add(port);
			}
		}
		return result;
	}

	/**
	 * Switching a sensor from serial to USB mode needs the device library's
	 * serial protocol, which the simulated hardware does not have: with any
	 * such port attached this fails.
	 */
	public static void putOpalsInUSBMode(ReturnStatus returnStatus) {
		List<SerialPort> ports = getOpalSerialPorts();
		if (ports.isEmpty()) {
			returnStatus.setSuccess();
			return;
		}
		returnStatus.setFailure("Cannot switch " + ports.size() + " sensor(s) on serial ports to USB mode");
	}
}
