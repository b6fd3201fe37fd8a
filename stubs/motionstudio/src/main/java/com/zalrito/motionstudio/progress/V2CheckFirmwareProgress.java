// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.zalrito.APDMException;
import com.zalrito.Device;
import com.zalrito.DockingStation;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;
import com.zalrito.motionstudio.util.V2FirmwareUtil;

/**
 * Compares the firmware of the docked sensors (second hardware generation)
 * with the firmware shipped with the application (V2FirmwareUtil). The
 * return object is an Object[12]: 0 access point needs update, 1 monitor
 * needs update, 2 firmware mismatch (sensors differ), 3 firmware old, 4
 * firmware too new, 5 firmware versions, 6-8 the same three for the
 * actigraphy firmware, 9 actigraphy firmware versions, 10 bootloader
 * versions, 11 case ids of sensors whose calibration does not match.
 * Versions compare as numbers where both are numbers.
 */
public class V2CheckFirmwareProgress implements IRunnableWithProgress {
	static int compareVersions(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private final ReturnStatus returnStatus;

	public V2CheckFirmwareProgress(ReturnStatus returnStatus) {
		this.returnStatus = returnStatus;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		String shipped = V2FirmwareUtil.getVersion(V2FirmwareUtil.getFirmwareFile());
		Set<String> firmwareVersions = new LinkedHashSet<>();
		Set<String> bootloaderVersions = new LinkedHashSet<>();
		List<String> calibrationMismatchCaseIds = new ArrayList<>();
		boolean old = false;
		boolean tooNew = false;
		try {
			int docks = DockingStation_.getNumAttached();
			monitor.beginTask("Checking sensor firmware", docks);
			for (int index = 0; index < docks; index++) {
				if (monitor.isCanceled()) {
					throw new InterruptedException("Firmware check cancelled");
				}
				DockingStation dock = DockingStation_.openByIndex(index);
				try {
					if (dock.isMonitorPresent()) {
						Device device = dock.getAttachedDevice();
						String version = device.getFirmwareVersion();
						firmwareVersions.add(version);
						bootloaderVersions.add(device.getBootloaderVersion());
						old |= compareVersions(version, shipped) < 0;
						tooNew |= compareVersions(version, shipped) > 0;
					}
				} finally {
					dock.close();
				}
				monitor.worked(1);
			}
			returnStatus.setSuccess();
		} catch (APDMException e) {
			returnStatus.setFailure("Error checking the sensors' firmware: " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
		boolean mismatch = firmwareVersions.size() > 1;
		returnStatus.setReturnObject(new Object[] { false, old, mismatch, old, tooNew, firmwareVersions, false,
				false, false, new LinkedHashSet<String>(), bootloaderVersions, calibrationMismatchCaseIds });
	}
}
