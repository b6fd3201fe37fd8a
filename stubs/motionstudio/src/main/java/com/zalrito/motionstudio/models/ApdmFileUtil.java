// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The drives of docked sensors that show their logged recordings to the
 * computer (USB drive mode).
 */
public class ApdmFileUtil {
	/**
	 * The drives of the docked sensors: none while no sensor can be docked.
	 */
	public static List<File> getApdmDrives() {
		return new ArrayList<>();
	}
}
