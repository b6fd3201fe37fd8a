// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see SimulatedHardware): written from its callers in this project.
package com.zalrito;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.zalrito.swig.apdm_device_info_t;
import com.zalrito.swig.wireless_v2_radio_mode_t;

/**
 * A session with the access point(s) and the sensors configured on them.
 * open fails when no access point is attached; the device queries need an
 * open context. Configuring (writeConfiguration, autoConfigureMeshSync2)
 * needs an attached access point; destroy forgets the sensors configured on
 * it.
 */
public class Context {
	private boolean open;

	/**
	 * A new session (not open yet).
	 */
	public static Context getInstance() {
		return new Context();
	}

	public void close() throws APDMException {
		open = false;
	}

	/**
	 * Puts the sensors now docked on the access point, synchronised over their
	 * mesh on the given channel.
	 */
	public void autoConfigureMeshSync2(short channel) throws APDMException {
		checkAccessPoint();
		SimulatedHardware hardware = SimulatedHardware.get();
		synchronized (hardware) {
			for (SimulatedHardware.Sensor sensor : hardware.getDockedSensors()) {
				apdm_device_info_t info = info(sensor.caseId);
				info.setWireless_channel0(channel);
				info.setWireless_protocol_v2(wireless_v2_radio_mode_t.WIRELESS_V2_RADIO_MODE_MESH_SYNC);
			}
		}
	}

	/**
	 * Forgets the sensors configured on the access point.
	 */
	public void destroy() throws APDMException {
		SimulatedHardware hardware = SimulatedHardware.get();
		synchronized (hardware) {
			hardware.getConfiguredOnAccessPoint().clear();
		}
		open = false;
	}

	public List<String> getAccessPointCaseIds() throws APDMException {
		checkAccessPoint();
		return new ArrayList<>(SimulatedHardware.get().getAccessPointCaseIds());
	}

	public long getDeviceIdByIndex(int index) throws APDMException {
		checkOpen();
		List<String> caseIds = configuredCaseIds();
		if (index < 0 || index >= caseIds.size()) {
			throw new APDMException("No configured device at index " + index);
		}
		return SimulatedHardware.get().getSensorByCaseId(caseIds.get(index)).moduleId;
	}

	public apdm_device_info_t getDeviceInfo(long deviceId) throws APDMException {
		checkOpen();
		SimulatedHardware hardware = SimulatedHardware.get();
		SimulatedHardware.Sensor sensor = hardware.getSensorByModuleId(deviceId);
		synchronized (hardware) {
			apdm_device_info_t configured = hardware.getConfiguredOnAccessPoint().get(sensor.caseId);
			if (configured == null) {
				throw new APDMException("No configured device with id " + deviceId);
			}
			apdm_device_info_t info = new apdm_device_info_t();
			info.setCase_id(sensor.caseId);
			DeviceConfiguration configuration = sensor.configuration;
			info.setDevice_label(configuration == null ? "" : configuration.getLabel());
			info.setWireless_channel0(configured.getWireless_channel0());
			info.setWireless_protocol_v2(configured.getWireless_protocol_v2());
			return info;
		}
	}

	public long getNumberOfConfiguredDevices() throws APDMException {
		checkOpen();
		return configuredCaseIds().size();
	}

	public void open() throws APDMException {
		checkAccessPoint();
		open = true;
	}

	/**
	 * Writes what is configured on the access point (sensor case ids, labels,
	 * channels, radio modes) to the file, as properties.
	 */
	public void persistContextToDisk(File file) throws APDMException {
		checkAccessPoint();
		Properties properties = new Properties();
		SimulatedHardware hardware = SimulatedHardware.get();
		synchronized (hardware) {
			properties.setProperty("access_points", String.join(",", hardware.getAccessPointCaseIds()));
			properties.setProperty("devices", String.join(",", hardware.getConfiguredOnAccessPoint().keySet()));
			for (Map.Entry<String, apdm_device_info_t> entry : hardware.getConfiguredOnAccessPoint().entrySet()) {
				DeviceConfiguration configuration = hardware.getSensorByCaseId(entry.getKey()).configuration;
				properties.setProperty(entry.getKey() + ".label", configuration == null ? "" : configuration.getLabel());
				properties.setProperty(entry.getKey() + ".channel", String.valueOf(entry.getValue().getWireless_channel0()));
				properties.setProperty(entry.getKey() + ".radio_mode", entry.getValue().getWireless_protocol_v2().name());
			}
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "access point configuration");
		} catch (IOException e) {
			throw new APDMException("Could not write " + file, e);
		}
	}

	/**
	 * The configuration written to the sensor through the access point; null
	 * if none.
	 */
	public DeviceConfiguration readConfiguration(String caseId) throws APDMException {
		checkAccessPoint();
		return new Device(caseId).getConfiguration();
	}

	/**
	 * True when the sensors are set up and synchronised, so that streaming
	 * can start: at least one is configured and all of them are out of their
	 * docks and on.
	 */
	public boolean readyToStream() throws APDMException {
		checkOpen();
		List<String> caseIds = configuredCaseIds();
		if (caseIds.isEmpty()) {
			return false;
		}
		for (String caseId : caseIds) {
			SimulatedHardware.Sensor sensor = SimulatedHardware.get().getSensorByCaseId(caseId);
			if (sensor.isDocked() || !sensor.isPoweredOn()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the channel and radio mode of a sensor configured on the access
	 * point.
	 */
	public void setWirelessSettings(String caseId, short channel, wireless_v2_radio_mode_t radioMode)
			throws APDMException {
		checkAccessPoint();
		SimulatedHardware hardware = SimulatedHardware.get();
		synchronized (hardware) {
			apdm_device_info_t info = hardware.getConfiguredOnAccessPoint().get(caseId);
			if (info == null) {
				throw new APDMException("Sensor " + caseId + " is not configured on the access point");
			}
			info.setWireless_channel0(channel);
			info.setWireless_protocol_v2(radioMode);
		}
	}

	/**
	 * Writes the configuration to the (docked) sensor and configures the
	 * sensor on the access point.
	 */
	public void writeConfiguration(String caseId, DeviceConfiguration configuration) throws APDMException {
		checkAccessPoint();
		SimulatedHardware hardware = SimulatedHardware.get();
		if (!hardware.getSensorByCaseId(caseId).isDocked()) {
			throw new APDMException("Sensor " + caseId + " is not docked");
		}
		new Device(caseId).setConfiguration(configuration);
		synchronized (hardware) {
			info(caseId);
		}
	}

	private void checkAccessPoint() throws APDMException {
		if (SimulatedHardware.get().getAccessPointCaseIds().isEmpty()) {
			throw new APDMAPOpenException("No access point is attached");
		}
	}

	private void checkOpen() throws APDMException {
		if (!open) {
			throw new APDMException("The context is not open");
		}
	}

	private List<String> configuredCaseIds() {
		SimulatedHardware hardware = SimulatedHardware.get();
		synchronized (hardware) {
			return new ArrayList<>(hardware.getConfiguredOnAccessPoint().keySet());
		}
	}

	private apdm_device_info_t info(String caseId) {
		return SimulatedHardware.get().getConfiguredOnAccessPoint().computeIfAbsent(caseId,
				k -> new apdm_device_info_t());
	}
}
