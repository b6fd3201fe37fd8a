// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.DeviceConfiguration;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.models.RecordMode;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.ConfigurationUtil;
import com.zalrito.swig.apdm_streaming_config_t;

/**
 * Writes the set-up to the docked sensors and the access point for the
 * record mode: streaming on the wireless channel at the sample rate, or
 * logging (synchronised over the mesh on the channel, or on their own).
 * The set-up becomes the active one, and its sensors, labels, access points
 * and the record mode are saved as properties.
 */
public class AutoConfigProgress implements IRunnableWithProgress {
	private final ReturnStatus returnStatus;

	private final RecordMode recordMode;

	private final SystemConfig systemConfig;

	private final int wirelessChannel;

	private final int sampleRate;

	private final int loggedDataMultiplier;

	public AutoConfigProgress(ReturnStatus returnStatus, RecordMode recordMode, SystemConfig systemConfig,
			int wirelessChannel, int sampleRate, int loggedDataMultiplier) {
		this.returnStatus = returnStatus;
		this.recordMode = recordMode;
		this.systemConfig = systemConfig;
		this.wirelessChannel = wirelessChannel;
		this.sampleRate = sampleRate;
		this.loggedDataMultiplier = loggedDataMultiplier;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Configuring the sensors for " + recordMode, IProgressMonitor.UNKNOWN);
		Context context = Context_.getInstance();
		try {
			context.destroy();
			for (DeviceConfiguration configuration : systemConfig.getMonitorConfigurationList()) {
				configuration.setOutput_select(sampleRate);
			}
			if (recordMode == RecordMode.WIRELESS_SYNC) {
				boolean cached = ConfigurationUtil.configDeviceForWirelessStreaming(systemConfig, recordMode,
						(short) wirelessChannel, sampleRate, loggedDataMultiplier, returnStatus);
				apdm_streaming_config_t streamingConfig = (apdm_streaming_config_t) returnStatus.getReturnObject();
				ConfigurationUtil.populateDeviceInfoStructures(systemConfig, streamingConfig, cached, recordMode,
						returnStatus);
				if (returnStatus.failure()) {
					return;
				}
				ConfigurationUtil.configureWirelessSettings(context, systemConfig, systemConfig, streamingConfig,
						returnStatus);
			} else {
				if (recordMode == RecordMode.MESH_SYNC) {
					context.autoConfigureMeshSync2((short) wirelessChannel);
				}
				ConfigurationUtil.writeLoggingConfigurationsToDevices(systemConfig, systemConfig, recordMode,
						returnStatus);
			}
			if (returnStatus.failure()) {
				return;
			}
			SystemConfig.setActiveConfig(systemConfig.getName());
			PropertyManager.getInstance().setPropertyValue("recording_mode", recordMode.getDisplayName());
			systemConfig.saveConfiguredMonitorCaseIds();
			systemConfig.saveConfiguredMonitorLabels();
			systemConfig.saveConfiguredAPCaseIds();
			returnStatus.setSuccess();
		} catch (APDMException e) {
			returnStatus.setFailure("Error configuring the sensors: " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
	}
}
