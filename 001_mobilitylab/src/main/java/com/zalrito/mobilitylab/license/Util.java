/*
 * Helpers for the license players: running code synchronously on the SWT UI thread and returning
 * its value, scanning docking stations for device IDs into the license model, and printing server
 * error messages.
 */
package com.zalrito.mobilitylab.license;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.motionstudio.progress.ScanDocksForMonitorsProgress;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class Util {
	<T> T runOnUIThread(Supplier<T> supplier) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				result = supplier.get();
			}
		});
		return (T) result;
	}

	Object result;

	/**
	 * The returned status is the one filled by the scan; on success, each ID in its returned list
	 * becomes a DeviceInfo added to the model.
	 */
	public ReturnStatus updateConnectedDevices(Shell shell) {
		ReturnStatus status = new ReturnStatus();
		runOnUIThread(() -> {
			LicenseCheckModel licenseCheckModel = LicenseCheckModel.get();
			try {
				boolean waitForVolumeMount = true;
				boolean getCaseIdStrs = true;
				// The scan runs forked in a separate thread and cannot be cancelled, while the
				// progress dialog stays on the UI thread.
				new ProgressMonitorDialog(shell).run(true, false,
						new ScanDocksForMonitorsProgress(status,
								ScanDocksForMonitorsProgress.MonitorPowerMode.NONE, waitForVolumeMount, getCaseIdStrs));
			} catch (Exception e) {
				// Any scan exception becomes a failure status carrying a user-facing message and
				// is logged, so callers only need to check the status.
				status.setFailure(
						"Error encountered while checking the status of docked sensors.\nTry again or try unplugging the docking stations if the problem persists.");
				LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.motionstudio", "", e);
			}
			if (status.success() && status.getReturnObject() != null) {
				ArrayList<String> returnObject = (ArrayList<String>) status.getReturnObject();
				for (String returnedID : returnObject) {
					DeviceInfo info = new DeviceInfo();
					info.deviceId = returnedID;
					licenseCheckModel.connectedDevices.add(info);
				}
			}
			return status.getStatus();
		});
		return status;
	}
	
	public void publishException(String ex) {
		System.out.println(ex);
	}
}
