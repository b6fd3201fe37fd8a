// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.util;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.Device;
import com.zalrito.DeviceConfiguration;
import com.zalrito.DockingStation;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_streaming_config_t_;
import com.zalrito.motionstudio.models.RecordMode;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.swig.apdm_streaming_config_t;
import com.zalrito.swig.wireless_v2_radio_mode_t;

/**
 * Works out which hardware generation ("V1" or "V2") is attached, reads the
 * current set-up of the hardware into a SystemConfig and writes a proposed
 * one to it. Sensors are named by their case ids.
 */
public class ConfigurationUtil {
	/**
	 * The generation of the attached hardware. With no docking station
	 * attached nothing can be detected: the status gets a warning and the
	 * last known state (Activator.getHardwareState) is returned.
	 */
	public static String checkHardwareState(ReturnStatus returnStatus) {
		try {
			if (DockingStation_.getNumAttached() == 0) {
				returnStatus.setWarning("No hardware attached");
			}
		} catch (APDMException e) {
			returnStatus.setFailure("Could not check the attached hardware", e);
		}
		return Activator.getHardwareState();
	}

	/**
	 * Makes a streaming configuration for the channel and sample rate (left
	 * as the status' return object). Returns whether the sensors' device
	 * information was cached: never, it is read from the sensors.
	 */
	public static boolean configDeviceForWirelessStreaming(SystemConfig systemConfig, RecordMode recordMode,
			short wirelessChannel, int sampleRate, int loggedDataMultiplier, ReturnStatus returnStatus) {
		apdm_streaming_config_t streamingConfig = apdm_streaming_config_t_.__newInstance();
		apdm_.apdm_init_streaming_config(streamingConfig);
		streamingConfig.setWireless_channel(wirelessChannel);
		streamingConfig.setSample_rate(sampleRate);
		systemConfig.setStreamingConfig(streamingConfig);
		returnStatus.setReturnObject(streamingConfig);
		return false;
	}

	/**
	 * Writes each sensor's configuration of the proposed set-up to it and
	 * puts it on the access point, streaming on the configuration's channel
	 * (read back by getCurrentDeviceConfigs).
	 */
	public static void configureWirelessSettings(Context context, SystemConfig proposed, SystemConfig existing,
			apdm_streaming_config_t streamingConfig, ReturnStatus returnStatus) throws APDMException {
		for (String caseId : proposed.getMonitorCaseIdList()) {
			context.writeConfiguration(caseId, proposed.getMonitorConfigurationFromMonitorCaseId(caseId));
			context.setWirelessSettings(caseId, streamingConfig.getWireless_channel(),
					wireless_v2_radio_mode_t.WIRELESS_V2_RADIO_MODE_STREAM_TX);
		}
	}

	/**
	 * Adds the attached access points' case ids; fails (status) when there is
	 * none.
	 */
	public static void getCurrentAccessPointConfigs(SystemConfig systemConfig, ReturnStatus returnStatus) {
		try {
			for (String caseId : Context_.getInstance().getAccessPointCaseIds()) {
				systemConfig.addAPCaseId(caseId);
			}
		} catch (APDMException e) {
			returnStatus.setFailure("No access point detected. Make sure that at least one access point is "
					+ "attached to your computer.", e);
		}
	}

	/**
	 * Adds each docked sensor with the configuration and status it reports;
	 * fails (status) when no sensor is docked.
	 */
	public static void getCurrentDeviceConfigs(SystemConfig systemConfig, apdm_streaming_config_t streamingConfig,
			ReturnStatus returnStatus) throws InterruptedException, APDMException {
		int docks = DockingStation_.getNumAttached();
		for (int index = 0; index < docks; index++) {
			if (Thread.interrupted()) {
				throw new InterruptedException("Reading the sensors' configurations was interrupted");
			}
			DockingStation dock = DockingStation_.openByIndex(index);
			try {
				if (dock.isMonitorPresent()) {
					Device device = dock.getAttachedDevice();
					DeviceConfiguration configuration = device.getConfiguration();
					if (configuration == null) {
						configuration = new DeviceConfiguration();
					}
					systemConfig.addMonitor(device.cmd_get_module_id(), device.cmd_get_device_case_id(),
							configuration.getLabel(), configuration, device.getStatus());
				}
			} finally {
				dock.close();
			}
		}
		if (systemConfig.getMonitorCaseIdList().isEmpty()) {
			returnStatus.setFailure("No docked sensors detected. Make sure that the sensors to be configured "
					+ "are docked.");
		}
	}

	/**
	 * Checks that each sensor of the proposed set-up is docked and gives its
	 * configuration the streaming sample rate; fails (status) otherwise.
	 */
	public static void populateDeviceInfoStructures(SystemConfig systemConfig,
			apdm_streaming_config_t streamingConfig, boolean deviceInfoCached, RecordMode recordMode,
			ReturnStatus returnStatus) {
		try {
			java.util.List<String> docked = dockedCaseIds();
			for (String caseId : systemConfig.getMonitorCaseIdList()) {
				if (!docked.contains(caseId)) {
					returnStatus.setFailure("Sensor " + caseId + " is not docked");
					return;
				}
				systemConfig.getMonitorConfigurationFromMonitorCaseId(caseId)
						.setOutput_select(streamingConfig.getSample_rate());
			}
		} catch (APDMException e) {
			returnStatus.setFailure(e.getMessage(), e);
		}
	}

	/**
	 * Writes each sensor's configuration of the proposed set-up to it and
	 * puts it on the access point (logging sensors: with the radio mode
	 * already set, e.g. by autoConfigureMeshSync2; passive: radio off).
	 */
	public static void writeLoggingConfigurationsToDevices(SystemConfig proposed, SystemConfig existing,
			RecordMode recordMode, ReturnStatus returnStatus) throws APDMException {
		Context context = Context_.getInstance();
		for (String caseId : proposed.getMonitorCaseIdList()) {
			context.writeConfiguration(caseId, proposed.getMonitorConfigurationFromMonitorCaseId(caseId));
		}
	}

	/**
	 * Writes the active set-up (the configuration last made) to its sensors
	 * again, which must be docked, and puts them on the access point as it
	 * was: streaming sensors on the set-up's channel. Fails (status) without
	 * an active set-up or when the hardware cannot be reached.
	 */
	public static void reapplyConfiguration(ReturnStatus returnStatus) {
		SystemConfig active = SystemConfig.getActiveConfig();
		if (active == null || active.getMonitorCaseIdList().isEmpty()) {
			returnStatus.setFailure("There is no configuration to re-apply. Create a new configuration.");
			return;
		}
		Context context = Context_.getInstance();
		try {
			RecordMode mode = RecordMode.getRecordModeFromString(
					com.zalrito.motionstudio.properties.PropertyManager.getInstance().getPropertyValue("recording_mode"));
			if (mode == RecordMode.WIRELESS_SYNC && active.getStreamingConfig() != null) {
				configureWirelessSettings(context, active, active, active.getStreamingConfig(), returnStatus);
			} else {
				writeLoggingConfigurationsToDevices(active, active, mode, returnStatus);
			}
			if (!returnStatus.failure()) {
				returnStatus.setSuccess("Re-applied the configuration of " + active.getMonitorCaseIdList().size()
						+ " sensor(s)");
			}
		} catch (APDMException e) {
			returnStatus.setFailure("Could not re-apply the configuration: " + e.getMessage(), e);
		}
	}

	private static java.util.List<String> dockedCaseIds() throws APDMException {
		java.util.List<String> result = new java.util.ArrayList<>();
		for (int index = 0; index < DockingStation_.getNumAttached(); index++) {
			DockingStation dock = DockingStation_.openByIndex(index);
			try {
				if (dock.isMonitorPresent()) {
					result.add(dock.getAttachedDevice().cmd_get_device_case_id());
				}
			} finally {
				dock.close();
			}
		}
		return result;
	}
}
