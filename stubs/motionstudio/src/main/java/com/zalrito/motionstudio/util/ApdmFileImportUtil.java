// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.util;

import com.zalrito.common.jvm.util.ApdmFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the recordings on a sensor's drive that were not imported yet.
 */
public class ApdmFileImportUtil {
	/**
	 * The new recordings on the drive of a docked sensor: none while no
	 * sensor can be docked (ApdmFileUtil.getApdmDrives gives no drives).
	 */
	public static List<ApdmFile> getNewFilesAvailableOnSensors(File drive) {
		return new ArrayList<>();
	}
}
