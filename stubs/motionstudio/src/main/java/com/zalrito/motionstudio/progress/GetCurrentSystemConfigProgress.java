// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.zalrito.APDMException;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig.apdm_streaming_config_t_;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.util.ConfigurationUtil;
import com.zalrito.swig.apdm_streaming_config_t;

/**
 * Reads the attached hardware into the set-up of the name (emptied first):
 * the access points and the docked sensors with their configurations and
 * statuses. The return object is that SystemConfig; the status fails when
 * there is no access point or no docked sensor.
 */
public class GetCurrentSystemConfigProgress implements IRunnableWithProgress {
	private final ReturnStatus returnStatus;

	private final String configName;

	public GetCurrentSystemConfigProgress(ReturnStatus returnStatus, String configName) {
		this.returnStatus = returnStatus;
		this.configName = configName;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Reading the attached hardware", IProgressMonitor.UNKNOWN);
		try {
			SystemConfig systemConfig = SystemConfig.getByName(configName);
			systemConfig.clear();
			returnStatus.setReturnObject(systemConfig);
			ConfigurationUtil.getCurrentAccessPointConfigs(systemConfig, returnStatus);
			if (returnStatus.failure()) {
				return;
			}
			apdm_streaming_config_t streamingConfig = apdm_streaming_config_t_.__newInstance();
			apdm_.apdm_init_streaming_config(streamingConfig);
			systemConfig.setStreamingConfig(streamingConfig);
			ConfigurationUtil.getCurrentDeviceConfigs(systemConfig, streamingConfig, returnStatus);
			if (!returnStatus.failure()) {
				returnStatus.setSuccess();
			}
			returnStatus.setReturnObject(systemConfig);
		} catch (APDMException e) {
			returnStatus.setFailure("Error reading the attached hardware: " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
	}
}
