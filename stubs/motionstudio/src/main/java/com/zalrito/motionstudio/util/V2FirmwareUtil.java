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

	private static File file(String kind, String versionProperty) {
		File folder = new File(System.getProperty("firmware.folder", "firmware"));
		return new File(folder, kind + "." + System.getProperty(versionProperty, "0") + ".bin");
	}
}
