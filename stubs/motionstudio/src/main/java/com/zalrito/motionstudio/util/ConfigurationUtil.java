// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito.motionstudio.util;

import com.zalrito.APDMException;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;

/**
 * Works out which hardware generation ("V1" or "V2") is attached.
 */
public class ConfigurationUtil {
	/**
	 * The generation of the attached hardware. With no docking station
	 * attached nothing can be detected: the status gets a warning and the
	 * last known state (Activator.getHardwareState) is returned.
	 */
	public static String checkHardwareState(ReturnStatus returnStatus) {
		try {
			if (DockingStation_.getNumAttached() == 0) {
				returnStatus.setWarning("No hardware attached");
			}
		} catch (APDMException e) {
			returnStatus.setFailure("Could not check the attached hardware", e);
		}
		return Activator.getHardwareState();
	}
}
