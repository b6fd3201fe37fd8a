/*
 * Applies the "proposed" system configuration to the monitors and access point once the proposed
 * configuration and the SD check are both complete. run() resets the device Context and reads the
 * device mode from the shared ConfigurationModel. It then calls one configure method, which sets
 * the sample rate and enabled sensors on every monitor configuration and writes them to the
 * devices. If no failure state was reached, it saves the context to disk, makes the configuration
 * active and saves the monitor and access point IDs. It always closes the context, refreshes the
 * stored hardware state, and reports SENSORS_CONFIGURED unless HW_CONFIGURATION_FAILED was already
 * reached.
 */
package com.zalrito.mobilitylab.hwconfiguration;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

import com.zalrito.APDMAPOpenException;
import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.DeviceConfiguration;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.models.RecordMode;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.ConfigurationUtil;
import com.zalrito.motionstudio.util.Console;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.swig.apdm_monitor_decimation_rate_t;
import com.zalrito.swig.apdm_streaming_config_t;

import java.io.File;
import java.util.ArrayList;

@Registration(ConfigurationPlayer.class)
public class ConfigPlayer_ConfigSensors extends Player.RunnablePlayer implements
ConfigurationPlayer {
	/**
	 * The step runs only after both required states are reached.
	 */
	public ConfigPlayer_ConfigSensors() {
		addRequires(ConfigurationState.HW_PROPOSED_SYSTEM_CONFIG_COMPLETE);
		addRequires(ConfigurationState.SENSOR_SD_CHECK_COMPLETED);

		addProvides(ConfigurationState.SENSORS_CONFIGURED);
		addProvides(ConfigurationState.HW_CONFIGURATION_FAILED);

	}

	/**
	 * These rates go into each monitor's output_select through setSampleRateOnConfigs. The
	 * streaming rate is also passed to the wireless streaming setup.
	 */
	private static final int STREAMING_SAMPLE_RATE = 128;
	private static final int LOGGING_SAMPLE_RATE = 128;
	private static final int ACTIGRAPHY_SAMPLE_RATE = 30;
	private static final int PASSIVE_LUMBAR_SAMPLE_RATE = 100;

	/**
	 * Set at the start of run(). The configure methods read it for the wireless channel and for
	 * user messages, so they are only valid when called from run().
	 */
	private ConfigurationModel configModel;

	/**
	 * Actigraphy enables the accelerometer only and writes passive-mode logging settings against
	 * the "existing hardware" configuration. Here recording_mode holds user instructions rather
	 * than a mode name.
	 */
	private void configureForActigraphy(SystemConfig systemConfig,
			Context context, ReturnStatus returnStatus) throws Exception {
		setSampleRateOnConfigs(systemConfig, ACTIGRAPHY_SAMPLE_RATE);
		setEnabledSensorsOnConfigs(systemConfig, true, false, false);

		ConfigurationUtil.writeLoggingConfigurationsToDevices(systemConfig,
				SystemConfig.getByName("existing hardware"),
				RecordMode.PASSIVE, returnStatus);

		PropertyManager
		.getInstance()
		.setPropertyValue(
				"recording_mode",
				" • Make sure that your sensors are undocked and powered on. "
						+ "If they are not powered on, dock them and click the \"Re-apply\" button.\n\n"
						+ " • If you want to choose a different recording mode or to change which sensors to record from, click on the \"New\" button to create a new configuration");
	}

	/**
	 * Same as actigraphy except that the gyroscope is also enabled and the sample rate differs.
	 */
	private void configureForPassiveLumbar(SystemConfig systemConfig,
			Context context, ReturnStatus returnStatus) throws Exception {
		setSampleRateOnConfigs(systemConfig, PASSIVE_LUMBAR_SAMPLE_RATE);
		setEnabledSensorsOnConfigs(systemConfig, true, true, false);

		ConfigurationUtil.writeLoggingConfigurationsToDevices(systemConfig,
				SystemConfig.getByName("existing hardware"),
				RecordMode.PASSIVE, returnStatus);

		PropertyManager
		.getInstance()
		.setPropertyValue(
				"recording_mode",
				" • Make sure that your sensors are undocked and powered on. "
						+ "If they are not powered on, dock them and click the \"Re-apply\" button.\n\n"
						+ " • If you want to choose a different recording mode or to change which sensors to record from, click on the \"New\" button to create a new configuration");
	}

	/**
	 * Mesh sync on the context must use the proposed wireless channel before the MESH_SYNC logging
	 * settings are written to the monitors.
	 */
	private void configureForLogging(SystemConfig systemConfig,
			Context context, ReturnStatus returnStatus) throws Exception {
		setSampleRateOnConfigs(systemConfig, LOGGING_SAMPLE_RATE);
		setEnabledSensorsOnConfigs(systemConfig, true, true, true);

		context.autoConfigureMeshSync2(configModel.getProposedConfig()
				.getWirelessChannel());

		ConfigurationUtil.writeLoggingConfigurationsToDevices(systemConfig,
				SystemConfig.getByName("existing hardware"),
				RecordMode.MESH_SYNC, returnStatus);

		PropertyManager.getInstance().setPropertyValue("recording_mode",
				"Synchronized Logging");
	}

	/**
	 * This is the only configure method that reports failure itself; run() sees that failure
	 * through the reached states.
	 */
	private void configureForStreaming(SystemConfig systemConfig,
			Context context, ReturnStatus returnStatus) throws Exception {

		PropertyManager.getInstance().setPropertyValue("recording_mode",
				"Synchronized Streaming");

		setSampleRateOnConfigs(systemConfig, STREAMING_SAMPLE_RATE);
		setEnabledSensorsOnConfigs(systemConfig, true, true, true);

		// This value is passed as the logged-data multiplier.
		int loggedDataMultiplier = 1;

		boolean deviceInfoCached = ConfigurationUtil
				.configDeviceForWirelessStreaming(systemConfig,
						RecordMode.WIRELESS_SYNC, configModel
						.getProposedConfig().getWirelessChannel(),
						STREAMING_SAMPLE_RATE, loggedDataMultiplier,
						returnStatus);

		// configDeviceForWirelessStreaming leaves the streaming configuration in the status's
		// return object. It must be read here, before later calls reuse the same ReturnStatus.
		apdm_streaming_config_t streamingConfig = (apdm_streaming_config_t) returnStatus
				.getReturnObject();

		ConfigurationUtil.populateDeviceInfoStructures(systemConfig,
				streamingConfig, deviceInfoCached, RecordMode.WIRELESS_SYNC,
				returnStatus);
		// any failure or warning so far aborts the configuration
		if (!returnStatus.failure() && !returnStatus.warning()) {
			ConfigurationUtil
			.configureWirelessSettings(context, systemConfig,
					SystemConfig
					.getByName("existing hardware"),
					streamingConfig, returnStatus);
			return;
		}

		// Reporting HW_CONFIGURATION_FAILED here makes run() skip persisting and activating,
		// because run() checks the reached states.
		configModel.addMessage(ConfigurationMessage
				.configErrorMsg(returnStatus.getMessage()));
		wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
	}

	@Override
	public void run() {

		configModel = ConfigurationModel.get();
		SystemConfig systemConfig = SystemConfig.getByName("proposed");

		long startTime = System.currentTimeMillis();

		Context context = Context_.getInstance();
		ReturnStatus returnStatus = new ReturnStatus();
		// The old context is destroyed and fetched again, so configuration starts from a fresh
		// context. A failed destroy is only printed, and the step continues.
		try {
			context.destroy();
		} catch (APDMException e1) {
			e1.printStackTrace();
		}
		context = Context_.getInstance();

		try {
			DeviceMode deviceMode = configModel.getProposedConfig()
					.getDeviceMode();

			// Any mode other than these three, including synchronized streaming, falls through to
			// configureForStreaming. A null mode throws and ends in the general Exception handler.
			if (deviceMode.equals(DeviceMode.SYNCHRONIZED_LOGGING)) {
				configureForLogging(systemConfig, context, returnStatus);
			} else if (deviceMode.equals(DeviceMode.ACTIGRAPHY)) {
				configureForActigraphy(systemConfig, context, returnStatus);
			} else if (deviceMode.equals(DeviceMode.PASSIVE_LUMBAR)) {
				configureForPassiveLumbar(systemConfig, context,
						returnStatus);
			} else {
				configureForStreaming(systemConfig, context, returnStatus);
			}

			// The configure methods return normally even when they fail, so a failure is only
			// visible as a reached state.
			if (!getConsort().getReachedStates().contains(
					ConfigurationState.HW_CONFIGURATION_FAILED)) {
				// persist the configuration we have to disk
				File dumpFile = new File(PropertyManager.getInstance()
						.getPropertyValue("context_dump_file"));
				try {
					// A failed save to disk is only logged and does not fail the configuration.
					context.persistContextToDisk(dumpFile);
					Console.writeToDebugConsole("Successfully wrote configuration to disk");
				} catch (Exception ex) {
					LoggingUtil.logError(
							"Error encountered persisting configuration to disk",
							ex);
				}
				Thread.sleep(2000);

				// The configuration becomes active and configuration_active is set only on this
				// non-failed path.
				SystemConfig.setActiveConfig(systemConfig.getName());

				PropertyManager.getInstance().setPropertyValue(
						"configuration_active", "true");

				// Save the monitor case IDs, monitor labels and AP case IDs:
				systemConfig.saveConfiguredMonitorCaseIds();
				systemConfig.saveConfiguredMonitorLabels();
				systemConfig.saveConfiguredAPCaseIds();
			}
			
		} catch (APDMAPOpenException e) {
			// this exception is thrown when the AP can not be opened
			LoggingUtil.logEntry(4, "com.zalrito.motionstudio",
					"", e);
			configModel
			.addMessage(ConfigurationMessage
					.configErrorMsg("No access point detected\n\n"
							+ "Make sure that:\n"
							+ " * At least one access point is attached to your computer"));
			wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
		} catch (APDMException e) {
			// unexpected exception
			LoggingUtil.logEntry(4, "com.zalrito.motionstudio",
					"", e);
			configModel
			.addMessage(ConfigurationMessage
					.configErrorMsg("There was an error while trying to configure your system\n\n"
							+ "Error message: " + e.getMessage()));
			wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
		} catch (Exception e) { // unexpected exception
			LoggingUtil.logEntry(4, "com.zalrito.motionstudio",
					"", e);
			configModel
			.addMessage(ConfigurationMessage
					.configErrorMsg("There was an error while trying to configure your system\n\n"
							+ "Make sure that all hardware to be configured is plugged in or docked."));
			wasPlayed(ConfigurationState.HW_CONFIGURATION_FAILED);
		} finally {
			try {
				// The context is closed on every path. A failed close is logged and printed but
				// changes no state.
				if (context != null) {
					context.close();
				}
			} catch (APDMException e) {
				LoggingUtil.logEntry(4, "com.zalrito.motionstudio",
						"", e);
				System.err.println("Could not close access point");
			}
		}

		// Integer division truncates the time, for example 2999 ms prints as 2 seconds.
		Console.writeToDebugConsole("Total time took "
				+ (System.currentTimeMillis() - startTime) / 1000
				+ " seconds");

		// Refresh the hardware State upon nearing completion of the
		// configuration process.
		String hardwareState = ConfigurationUtil
				.checkHardwareState(returnStatus);
		Activator.setHardwareState(hardwareState);
		ApplicationPropertyManager manager = ApplicationPropertyManager
				.getInstance();
		manager.setPropertyValue(
				"configured_hardware_type",
				hardwareState);

		// SENSORS_CONFIGURED is reported only when neither a configure method nor an exception
		// handler reported failure.
		if (!getConsort().getReachedStates().contains(ConfigurationState.HW_CONFIGURATION_FAILED)) {
			wasPlayed(ConfigurationState.SENSORS_CONFIGURED);
		}
	}

	/**
	 * The decimation is fixed to APDM_DECIMATE_5x2 for every mode, so only output_select differs
	 * between modes. The same values go to every monitor in the list.
	 */
	private void setSampleRateOnConfigs(SystemConfig systemConfig,
			int sampleRate) {
		ArrayList<DeviceConfiguration> configurationList = systemConfig
				.getMonitorConfigurationList();
		int decimationRate = apdm_monitor_decimation_rate_t.APDM_DECIMATE_5x2
				.swigValue();
		for (DeviceConfiguration configuration : configurationList) {
			configuration.setDecimation_select(decimationRate);
			configuration.setOutput_select(sampleRate);
		}
	}

	/**
	 * The same three flags go to every monitor configuration. For example, actigraphy passes true,
	 * false, false, so only the accelerometer is enabled.
	 */
	private void setEnabledSensorsOnConfigs(SystemConfig systemConfig,
			boolean enableAccelerometer, boolean enableGyroscope,
			boolean enableMagnetometer) {
		ArrayList<DeviceConfiguration> configurationList = systemConfig
				.getMonitorConfigurationList();
		for (DeviceConfiguration configuration : configurationList) {
			configuration.setEnable_accel(enableAccelerometer);
			configuration.setEnable_gyro(enableGyroscope);
			configuration.setEnable_mag(enableMagnetometer);
		}
	}
}
