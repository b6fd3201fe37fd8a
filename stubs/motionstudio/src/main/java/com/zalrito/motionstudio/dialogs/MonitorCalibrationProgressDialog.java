// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.dialogs;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

import com.zalrito.APDMException;
import com.zalrito.SimulatedHardware;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.models.SystemConfig;
import com.zalrito.motionstudio.wizards.CalibrationWizard;
import com.zalrito.swig.apdm_device_offset_test_code_t;

/**
 * Recalibrates (in their docks) the sensors of the set-up with the case ids,
 * showing the progress: a gyroscope calibration clears the sensor's bad
 * gyroscope offset finding. open() returns when it is done; the outcome is
 * in the status.
 */
public class MonitorCalibrationProgressDialog extends ProgressMonitorDialog {
	private final ReturnStatus returnStatus;

	private final CalibrationWizard.CalibrationType calibrationType;

	private final SystemConfig systemConfig;

	private final List<String> caseIds;

	public MonitorCalibrationProgressDialog(Shell parent, ReturnStatus returnStatus,
			CalibrationWizard.CalibrationType calibrationType, SystemConfig systemConfig, List<String> caseIds) {
		super(parent);
		this.returnStatus = returnStatus;
		this.calibrationType = calibrationType;
		this.systemConfig = systemConfig;
		this.caseIds = caseIds;
	}

	@Override
	public int open() {
		try {
			run(true, false, monitor -> {
				monitor.beginTask("Calibrating the " + calibrationType.name().toLowerCase() + " of "
						+ caseIds.size() + " sensor(s)", caseIds.size());
				try {
					for (String caseId : caseIds) {
						SimulatedHardware.Sensor sensor = SimulatedHardware.get().getSensorByCaseId(caseId);
						sensor.setOffsetTestResult(sensor.getOffsetTestResult()
								& ~apdm_device_offset_test_code_t.APDM_BAD_GYROSCOPE_OFFSET.swigValue());
						monitor.worked(1);
					}
					returnStatus.setSuccess();
				} catch (APDMException e) {
					returnStatus.setFailure("Calibration failed: " + e.getMessage(), e);
				} finally {
					monitor.done();
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			returnStatus.setFailure("Calibration failed: " + e.getMessage(), e);
		}
		return getReturnCode();
	}
}
