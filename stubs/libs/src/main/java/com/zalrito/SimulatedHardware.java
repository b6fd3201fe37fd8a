// Stand-in for the sensor hardware behind the maker's device library (not published, a device that is not rebuilt): a plain simulation, written from the callers in this project.
package com.zalrito;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The simulated sensors, their docking stations and the access points, as
 * set by system properties (read the first time the hardware is used):
 * <ul>
 * <li>device.simulation.sensors: the sensors' case ids, comma separated
 * (e.g. "SI-000101,SI-000102"); one docking station per sensor, each sensor
 * docked. None: no hardware is attached.
 * <li>device.simulation.accessPoints: the access points' case ids, comma
 * separated. None: no access point is attached.
 * <li>device.simulation.firmwareVersion, device.simulation.bootloaderVersion:
 * what every sensor reports (default "0" for both).
 * <li>device.simulation.sdUsedMb, device.simulation.sdTotalMb: SD card use of
 * every sensor (default 0 of 8192 MB); formatting a sensor's flash empties it.
 * <li>device.simulation.loggedRecordings: the lengths (seconds, comma
 * separated) of the recordings every sensor logged, together, one after the
 * other (two minutes apart, the last ending an hour before the hardware is
 * first used); none by default. Erasing a sensor's flash removes them.
 * <li>device.simulation.undockAfterConfigurationMs: when set, a sensor leaves
 * its dock (as the user takes it out) this long after a configuration was
 * written to it; by default sensors stay docked.
 * </ul>
 * A sensor's module id is the number in its case id (its position, counted
 * from 1, when the case id has no digits).
 */
public class SimulatedHardware {
	public static final String PROPERTY_PREFIX = "device.simulation.";

	private static SimulatedHardware instance;

	public static synchronized SimulatedHardware get() {
		if (instance == null) {
			instance = new SimulatedHardware();
		}
		return instance;
	}

	/**
	 * Reads the properties again (the sensors lose what was written to them).
	 */
	public static synchronized void reset() {
		instance = null;
	}

	private static List<String> listProperty(String name) {
		String value = System.getProperty(PROPERTY_PREFIX + name, "").trim();
		List<String> result = new ArrayList<>();
		for (String part : value.split(",")) {
			if (!part.trim().isEmpty()) {
				result.add(part.trim());
			}
		}
		return result;
	}

	private static long longProperty(String name, long defaultValue) {
		return Long.parseLong(System.getProperty(PROPERTY_PREFIX + name, String.valueOf(defaultValue)).trim());
	}

	private final List<Sensor> sensors = new ArrayList<>();

	private final List<String> accessPointCaseIds;

	private SimulatedHardware() {
		List<String> caseIds = listProperty("sensors");
		for (int index = 0; index < caseIds.size(); index++) {
			String caseId = caseIds.get(index);
			String digits = caseId.replaceAll("\\D", "");
			long moduleId = digits.isEmpty() ? index + 1 : Long.parseLong(digits);
			Sensor sensor = new Sensor(caseId, moduleId);
			sensor.firmwareVersion = System.getProperty(PROPERTY_PREFIX + "firmwareVersion", "0");
			sensor.bootloaderVersion = System.getProperty(PROPERTY_PREFIX + "bootloaderVersion", "0");
			sensor.sdUsedMb = longProperty("sdUsedMb", 0);
			sensor.sdTotalMb = longProperty("sdTotalMb", 8192);
			sensors.add(sensor);
		}
		accessPointCaseIds = Collections.unmodifiableList(listProperty("accessPoints"));
		undockAfterConfigurationMs = longProperty("undockAfterConfigurationMs", -1);
		List<String> lengths = listProperty("loggedRecordings");
		long end = System.currentTimeMillis() - 3600_000L;
		List<long[]> spans = new ArrayList<>();
		for (int index = lengths.size() - 1; index >= 0; index--) {
			long start = end - Math.round(Double.parseDouble(lengths.get(index)) * 1000);
			spans.add(0, new long[] { start, end });
			end = start - 120_000L;
		}
		for (Sensor sensor : sensors) {
			sensor.loggedRecordings.addAll(spans);
		}
	}

	private final long undockAfterConfigurationMs;

	/**
	 * Called when a configuration was written to the sensor.
	 */
	void configurationWritten(Sensor sensor) {
		if (undockAfterConfigurationMs >= 0) {
			sensor.undockAt = System.currentTimeMillis() + undockAfterConfigurationMs;
		}
	}

	/**
	 * The sensors configured on the access points (case id to the channel
	 * and radio mode they were given), in the order configured.
	 */
	private final java.util.Map<String, com.zalrito.swig.apdm_device_info_t> configuredOnAccessPoint = new java.util.LinkedHashMap<>();

	public synchronized java.util.Map<String, com.zalrito.swig.apdm_device_info_t> getConfiguredOnAccessPoint() {
		return configuredOnAccessPoint;
	}

	public List<String> getAccessPointCaseIds() {
		return accessPointCaseIds;
	}

	public synchronized List<Sensor> getDockedSensors() {
		List<Sensor> result = new ArrayList<>();
		for (Sensor sensor : sensors) {
			if (sensor.docked) {
				result.add(sensor);
			}
		}
		return result;
	}

	public synchronized List<Sensor> getSensors() {
		return new ArrayList<>(sensors);
	}

	public synchronized Sensor getSensorByCaseId(String caseId) throws APDMException {
		for (Sensor sensor : sensors) {
			if (sensor.caseId.equals(caseId)) {
				return sensor;
			}
		}
		throw new APDMException("No sensor with case id " + caseId);
	}

	public synchronized Sensor getSensorByModuleId(long moduleId) throws APDMException {
		for (Sensor sensor : sensors) {
			if (sensor.moduleId == moduleId) {
				return sensor;
			}
		}
		throw new APDMException("No sensor with module id " + moduleId);
	}

	/**
	 * One simulated sensor: its identity, the configuration last written to
	 * it, its firmware and SD card.
	 */
	public static class Sensor {
		public final String caseId;

		public final long moduleId;

		volatile boolean docked = true;

		volatile DeviceConfiguration configuration;

		volatile String firmwareVersion;

		volatile String bootloaderVersion;

		volatile long sdUsedMb;

		volatile long sdTotalMb;

		volatile boolean poweredOn = true;

		/**
		 * The findings of the sensor's offset self test (bits of
		 * apdm_device_offset_test_code_t): none, the simulated sensors are
		 * calibrated.
		 */
		volatile long offsetTestResult;

		volatile long undockAt = Long.MAX_VALUE;

		/**
		 * The recordings logged on the sensor's flash: start and end (ms
		 * since 1970-01-01 UTC).
		 */
		final List<long[]> loggedRecordings = new java.util.concurrent.CopyOnWriteArrayList<>();

		Sensor(String caseId, long moduleId) {
			this.caseId = caseId;
			this.moduleId = moduleId;
		}

		public void setDocked(boolean docked) {
			this.docked = docked;
			undockAt = Long.MAX_VALUE;
			if (!docked) {
				// a sensor taken out of its dock turns on
				poweredOn = true;
			}
		}

		public boolean isDocked() {
			if (docked && System.currentTimeMillis() >= undockAt) {
				setDocked(false);
			}
			return docked;
		}

		public DeviceConfiguration getConfiguration() {
			return configuration;
		}

		public List<long[]> getLoggedRecordings() {
			return loggedRecordings;
		}

		public long getOffsetTestResult() {
			return offsetTestResult;
		}

		public void setOffsetTestResult(long offsetTestResult) {
			this.offsetTestResult = offsetTestResult;
		}

		public boolean isPoweredOn() {
			return poweredOn;
		}

		public void setPoweredOn(boolean poweredOn) {
			this.poweredOn = poweredOn;
		}
	}
}
