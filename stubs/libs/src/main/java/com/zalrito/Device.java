// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see SimulatedHardware): written from its callers in this project.
package com.zalrito;

import com.zalrito.swig.apdm_device_status_t;

/**
 * A sensor (monitor), identified by its case id: reached through the dock it
 * sits in.
 */
public class Device {
	private final String caseId;

	public Device(String caseId) {
		this.caseId = caseId;
	}

	public String cmd_get_device_case_id() throws APDMException {
		return caseId;
	}

	/**
	 * Erases the sensor's flash memory (its SD card) with the recordings logged on it.
	 */
	public void cmd_flash_format() throws APDMException {
		sensor().sdUsedMb = 0;
		sensor().loggedRecordings.clear();
	}

	public long cmd_get_module_id() throws APDMException {
		return sensor().moduleId;
	}

	public String getBootloaderVersion() throws APDMException {
		return sensor().bootloaderVersion;
	}

	/**
	 * A copy of the configuration last written to the sensor; null if none.
	 */
	public DeviceConfiguration getConfiguration() throws APDMException {
		DeviceConfiguration configuration = sensor().configuration;
		return configuration == null ? null : configuration.copy();
	}

	public String getFirmwareVersion() throws APDMException {
		return sensor().firmwareVersion;
	}

	public apdm_device_status_t getStatus() throws APDMException {
		SimulatedHardware.Sensor sensor = sensor();
		apdm_device_status_t status = new apdm_device_status_t();
		status.setSd_mbytes_used(sensor.sdUsedMb);
		status.setSd_mbytes_total(sensor.sdTotalMb);
		status.setResult_code(sensor.offsetTestResult);
		return status;
	}

	public void setConfiguration(DeviceConfiguration configuration) throws APDMException {
		sensor().configuration = configuration.copy();
		SimulatedHardware.get().configurationWritten(sensor());
	}

	/**
	 * Writes new firmware (its version) to the sensor.
	 */
	public void setFirmwareVersion(String firmwareVersion, String bootloaderVersion) throws APDMException {
		SimulatedHardware.Sensor sensor = sensor();
		if (firmwareVersion != null) {
			sensor.firmwareVersion = firmwareVersion;
		}
		if (bootloaderVersion != null) {
			sensor.bootloaderVersion = bootloaderVersion;
		}
	}

	private SimulatedHardware.Sensor sensor() throws APDMException {
		return SimulatedHardware.get().getSensorByCaseId(caseId);
	}
}
