// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.zalrito.APDMException;
import com.zalrito.DockingStation;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;

/**
 * Erases the flash memory (logged data) of the docked sensors with the
 * module ids (all docked sensors for null). Fails (status) when one of them
 * is not docked.
 */
public class DeviceEraseLoggedDataProgress implements IRunnableWithProgress {
	private final ReturnStatus returnStatus;

	private final List<Long> moduleIds;

	public DeviceEraseLoggedDataProgress(ReturnStatus returnStatus, List<Long> moduleIds) {
		this.returnStatus = returnStatus;
		this.moduleIds = moduleIds;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			List<Long> ids = moduleIds == null ? DockingStation_.getMonitorModuleIdList() : moduleIds;
			monitor.beginTask("Erasing the data logged on the sensors", ids.size());
			for (long moduleId : ids) {
				DockingStation dock = DockingStation_.openByDeviceId(moduleId);
				try {
					if (!dock.isMonitorPresent()) {
						returnStatus.setFailure("Sensor with module id " + moduleId + " is not docked");
						return;
					}
					dock.getAttachedDevice().cmd_flash_format();
				} finally {
					dock.close();
				}
				monitor.worked(1);
			}
			returnStatus.setSuccess();
		} catch (APDMException e) {
			returnStatus.setFailure("Failed to erase the sensors' flash memory: " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
	}
}
