// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zalrito.DeviceConfiguration;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.swig.apdm_device_status_t;
import com.zalrito.swig.apdm_streaming_config_t;

/**
 * A named hardware set-up; one of them may be the active one. It holds the
 * access points' case ids, the sensors (module id, case id, label,
 * configuration, status) and the streaming configuration.
 */
public class SystemConfig {
	private static final Map<String, SystemConfig> configs = new ConcurrentHashMap<>();

	private static volatile String activeConfigName;

	public static void clearActiveConfig() {
		activeConfigName = null;
	}

	public static SystemConfig getActiveConfig() {
		return activeConfigName == null ? null : configs.get(activeConfigName);
	}

	/**
	 * The set-up of this name (a new, empty one the first time).
	 */
	public static SystemConfig getByName(String name) {
		return configs.computeIfAbsent(name, SystemConfig::new);
	}

	/**
	 * Fills the combo with the sensors configured on the access point
	 * ("label (case id)", in the access point's order) and selects the item
	 * (none if out of range). The combo is left empty when the access point
	 * cannot be opened.
	 */
	public static void setMonitorComboFromContext(org.eclipse.swt.widgets.Combo combo, int selectIndex) {
		combo.removeAll();
		com.zalrito.Context context = com.zalrito.Context.getInstance();
		try {
			context.open();
			for (int index = 0; index < context.getNumberOfConfiguredDevices(); index++) {
				long deviceId = context.getDeviceIdByIndex(index);
				com.zalrito.SimulatedHardware.Sensor sensor = com.zalrito.SimulatedHardware.get()
						.getSensorByModuleId(deviceId);
				combo.add(context.getDeviceInfo(deviceId).getDevice_label() + " (" + sensor.caseId + ")");
			}
			context.close();
		} catch (com.zalrito.APDMException e) {
			com.zalrito.motionstudio.util.LoggingUtil.logError("Could not list the configured sensors", e);
		}
		if (selectIndex >= 0 && selectIndex < combo.getItemCount()) {
			combo.select(selectIndex);
		}
	}

	public static void setActiveConfig(String name) {
		getByName(name);
		activeConfigName = name;
	}

	private final String name;

	private final List<Monitor> monitors = new ArrayList<>();

	private final List<String> apCaseIds = new ArrayList<>();

	private apdm_streaming_config_t streamingConfig;

	public SystemConfig(String name) {
		this.name = name;
	}

	public synchronized void addAPCaseId(String caseId) {
		if (!apCaseIds.contains(caseId)) {
			apCaseIds.add(caseId);
		}
	}

	/**
	 * Adds a sensor (replacing one of the same case id).
	 */
	public synchronized void addMonitor(long moduleId, String caseId, String label, DeviceConfiguration configuration,
			apdm_device_status_t status) {
		monitors.removeIf(m -> m.caseId.equals(caseId));
		monitors.add(new Monitor(moduleId, caseId, label, configuration, status));
	}

	/**
	 * Forgets the sensors, access points and streaming configuration.
	 */
	public synchronized void clear() {
		monitors.clear();
		apCaseIds.clear();
		streamingConfig = null;
	}

	public synchronized ArrayList<String> getAPCaseIdList() {
		return new ArrayList<>(apCaseIds);
	}

	public synchronized ArrayList<apdm_device_status_t> getDeviceStatusList() {
		ArrayList<apdm_device_status_t> result = new ArrayList<>();
		for (Monitor monitor : monitors) {
			if (monitor.status != null) {
				result.add(monitor.status);
			}
		}
		return result;
	}

	public synchronized ArrayList<String> getMonitorCaseIdList() {
		ArrayList<String> result = new ArrayList<>();
		monitors.forEach(m -> result.add(m.caseId));
		return result;
	}

	public synchronized DeviceConfiguration getMonitorConfigurationFromMonitorCaseId(String caseId) {
		return monitors.stream().filter(m -> m.caseId.equals(caseId)).map(m -> m.configuration).findFirst()
				.orElse(null);
	}

	/**
	 * The sensors' configurations, in order; setting an element replaces the
	 * sensor's configuration.
	 */
	public synchronized ArrayList<DeviceConfiguration> getMonitorConfigurationList() {
		ArrayList<DeviceConfiguration> result = new ArrayList<DeviceConfiguration>() {
			@Override
			public DeviceConfiguration set(int index, DeviceConfiguration configuration) {
				synchronized (SystemConfig.this) {
					monitors.get(index).configuration = configuration;
				}
				return super.set(index, configuration);
			}
		};
		monitors.forEach(m -> result.add(m.configuration));
		return result;
	}

	/**
	 * The configuration of the sensor whose case id has the number (e.g. 123
	 * for "XI-000123"); null if none.
	 */
	public synchronized DeviceConfiguration getMonitorConfigurationFromMonitorCaseIdNumber(int caseIdNumber) {
		return monitors.stream().filter(m -> ApdmFile.getCaseIdNumber(m.caseId) == caseIdNumber)
				.map(m -> m.configuration).findFirst().orElse(null);
	}

	/**
	 * The sensors' labels, in order; setting an element relabels the sensor.
	 */
	public synchronized ArrayList<String> getMonitorLabelList() {
		ArrayList<String> result = new ArrayList<String>() {
			@Override
			public String set(int index, String label) {
				synchronized (SystemConfig.this) {
					monitors.get(index).label = label;
				}
				return super.set(index, label);
			}
		};
		monitors.forEach(m -> result.add(m.label));
		return result;
	}

	public synchronized int getNumberOfMonitors() {
		return monitors.size();
	}

	public synchronized String getMonitorLabel(String caseId) {
		return monitors.stream().filter(m -> m.caseId.equals(caseId)).map(m -> m.label).findFirst().orElse(null);
	}

	/**
	 * The sensors' module ids; null when the set-up holds no sensor.
	 */
	public synchronized ArrayList<Long> getMonitorModuleIdList() {
		if (monitors.isEmpty()) {
			return null;
		}
		ArrayList<Long> result = new ArrayList<>();
		monitors.forEach(m -> result.add(m.moduleId));
		return result;
	}

	public String getName() {
		return name;
	}

	public synchronized apdm_streaming_config_t getStreamingConfig() {
		return streamingConfig;
	}

	/**
	 * Saves the access points' case ids (comma separated) as the property
	 * "configured_ap_case_ids".
	 */
	public void saveConfiguredAPCaseIds() {
		save("configured_ap_case_ids", getAPCaseIdList());
	}

	/**
	 * Saves the sensors' case ids (comma separated) as the property
	 * "configured_monitor_case_ids".
	 */
	public void saveConfiguredMonitorCaseIds() {
		save("configured_monitor_case_ids", getMonitorCaseIdList());
	}

	/**
	 * Saves the sensors' labels (comma separated, in the order of the case
	 * ids) as the property "configured_monitor_labels".
	 */
	public void saveConfiguredMonitorLabels() {
		List<String> labels = new ArrayList<>();
		synchronized (this) {
			monitors.forEach(m -> labels.add(m.label == null ? "" : m.label));
		}
		save("configured_monitor_labels", labels);
	}

	public synchronized void setStreamingConfig(apdm_streaming_config_t streamingConfig) {
		this.streamingConfig = streamingConfig;
	}

	private void save(String key, List<String> values) {
		PropertyManager.getInstance().setPropertyValue(key, String.join(",", values));
		PropertyManager.getInstance().saveProperties();
	}

	private static class Monitor {
		final long moduleId;

		final String caseId;

		String label;

		DeviceConfiguration configuration;

		final apdm_device_status_t status;

		Monitor(long moduleId, String caseId, String label, DeviceConfiguration configuration,
				apdm_device_status_t status) {
			this.moduleId = moduleId;
			this.caseId = caseId;
			this.label = label;
			this.configuration = configuration;
			this.status = status;
		}
	}
}
