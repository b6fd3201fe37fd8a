// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.util;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import com.zalrito.APDMException;
import com.zalrito.Device;
import com.zalrito.DockingStation;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;

/**
 * The firmware shipped with the application for the second hardware
 * generation, and its update. The files sit in the folder of the system
 * property "firmware.folder" (default "firmware" in the working folder) and
 * are named <kind>.<version>.bin: "fw" (sensor firmware), "act"
 * (actigraphy firmware), "boot" (bootloader); their versions are the system
 * properties "firmware.version", "firmware.actigraphyVersion",
 * "firmware.bootloaderVersion" (default "0").
 */
public class V2FirmwareUtil {
	public static File getActigraphyFirmwareFile() {
		return file("act", "firmware.actigraphyVersion");
	}

	public static File getBootloaderFile() {
		return file("boot", "firmware.bootloaderVersion");
	}

	public static File getFirmwareFile() {
		return file("fw", "firmware.version");
	}

	/**
	 * The version part of a firmware file name ("boot.105.bin" gives "105").
	 */
	public static String getVersion(File firmwareFile) {
		return firmwareFile.getName().split("\\.")[1];
	}

	/**
	 * Writes the firmware files to every docked sensor (the sensor firmware
	 * file sets its firmware version, the bootloader file its bootloader
	 * version). There is no dialog: showDialog and waitForUserInputAtFinish
	 * change nothing.
	 */
	public static void updateFirmware(Shell shell, ReturnStatus returnStatus, List<File> firmwareFiles,
			boolean showDialog, boolean waitForUserInputAtFinish) {
		String firmwareVersion = null;
		String bootloaderVersion = null;
		for (File file : firmwareFiles) {
			if (file.getName().startsWith("fw.")) {
				firmwareVersion = getVersion(file);
			} else if (file.getName().startsWith("boot.")) {
				bootloaderVersion = getVersion(file);
			}
		}
		try {
			int docks = DockingStation_.getNumAttached();
			int updated = 0;
			for (int index = 0; index < docks; index++) {
				DockingStation dock = DockingStation_.openByIndex(index);
				try {
					if (dock.isMonitorPresent()) {
						Device device = dock.getAttachedDevice();
						device.setFirmwareVersion(firmwareVersion, bootloaderVersion);
						updated++;
					}
				} finally {
					dock.close();
				}
			}
			if (updated == 0) {
				returnStatus.setFailure("No docked sensors to update");
			} else {
				returnStatus.setSuccess("Updated the firmware of " + updated + " sensor(s)");
			}
		} catch (APDMException e) {
			returnStatus.setFailure("Firmware update failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Checks the firmware of the docked sensors against the shipped one
	 * (V2CheckFirmwareProgress); when it differs, asks the user and updates
	 * it. True when the firmware is (now) up to date; false when the check
	 * or the update failed, or the user declined the update.
	 */
	public static boolean checkFirmware(Shell shell) {
		ReturnStatus returnStatus = new ReturnStatus();
		try {
			new org.eclipse.jface.dialogs.ProgressMonitorDialog(shell).run(true, true,
					new com.zalrito.motionstudio.progress.V2CheckFirmwareProgress(returnStatus));
		} catch (java.lang.reflect.InvocationTargetException | InterruptedException e) {
			LoggingUtil.logError("Error checking the sensors' firmware", e);
			return false;
		}
		if (returnStatus.failure()) {
			org.eclipse.jface.dialogs.MessageDialog.openError(shell, "Firmware check failed", returnStatus.getMessage());
			return false;
		}
		Object[] result = (Object[]) returnStatus.getReturnObject();
		boolean needsUpdate = false;
		for (int index = 0; index <= 8; index++) {
			needsUpdate |= result[index] instanceof Boolean && (Boolean) result[index];
		}
		if (!needsUpdate) {
			return true;
		}
		if (!org.eclipse.jface.dialogs.MessageDialog.openQuestion(shell, "Firmware update required",
				"The firmware of the docked sensors (" + result[5] + ") differs from the firmware of this version ("
						+ getVersion(getFirmwareFile()) + "). Update it now?")) {
			return false;
		}
		ReturnStatus updateStatus = new ReturnStatus();
		updateFirmware(shell, updateStatus, java.util.Arrays.asList(getActigraphyFirmwareFile(), getFirmwareFile(),
				getBootloaderFile()), true, false);
		if (updateStatus.failure()) {
			org.eclipse.jface.dialogs.MessageDialog.openError(shell, "Firmware update failed", updateStatus.getMessage());
			return false;
		}
		return true;
	}

	private static File file(String kind, String versionProperty) {
		File folder = new File(System.getProperty("firmware.folder", "firmware"));
		return new File(folder, kind + "." + System.getProperty(versionProperty, "0") + ".bin");
	}
}
