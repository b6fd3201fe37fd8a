// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.zalrito.APDMException;
import com.zalrito.DockingStation;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;

/**
 * Looks in every docking station for a sensor. The return object is the
 * list of the docked sensors' case ids (ArrayList<String>) when
 * getCaseIdStrs is set, else their module ids (ArrayList<Long>); made with
 * the status only, the numbers of their case ids (ArrayList<Integer>). The
 * simulated sensors have no power mode to set or volume to mount:
 * MonitorPowerMode and waitForVolumeMount change nothing.
 */
public class ScanDocksForMonitorsProgress implements IRunnableWithProgress {
	public enum MonitorPowerMode {
		NONE
	}

	private final ReturnStatus returnStatus;

	private final boolean getCaseIdStrs;

	private final boolean caseIdNumbers;

	public ScanDocksForMonitorsProgress(ReturnStatus returnStatus) {
		this.returnStatus = returnStatus;
		this.getCaseIdStrs = false;
		this.caseIdNumbers = true;
	}

	public ScanDocksForMonitorsProgress(ReturnStatus returnStatus, MonitorPowerMode powerMode,
			boolean waitForVolumeMount, boolean getCaseIdStrs) {
		this.returnStatus = returnStatus;
		this.getCaseIdStrs = getCaseIdStrs;
		this.caseIdNumbers = false;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		ArrayList<Object> found = new ArrayList<>();
		try {
			int docks = DockingStation_.getNumAttached();
			monitor.beginTask("Scanning docking stations for sensors", docks);
			for (int index = 0; index < docks; index++) {
				DockingStation dock = DockingStation_.openByIndex(index);
				try {
					if (dock.isMonitorPresent()) {
						String caseId = dock.getAttachedDevice().cmd_get_device_case_id();
						found.add(caseIdNumbers ? (Object) com.zalrito.common.jvm.util.ApdmFile.getCaseIdNumber(caseId)
								: getCaseIdStrs ? caseId : (Object) dock.getAttachedDevice().cmd_get_module_id());
					}
				} finally {
					dock.close();
				}
				monitor.worked(1);
			}
			returnStatus.setSuccess();
			returnStatus.setReturnObject(found);
		} catch (APDMException e) {
			returnStatus.setFailure("Error scanning the docking stations: " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
	}
}
