// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.zalrito.common.jvm.util.ReturnStatus;

/**
 * The firmware check of the first hardware generation: the same comparison
 * as V2CheckFirmwareProgress; the return object is an Object[] of Booleans
 * (access point, sensors need an update).
 */
public class CheckFirmwareProgress implements IRunnableWithProgress {
	private final ReturnStatus returnStatus;

	public CheckFirmwareProgress(ReturnStatus returnStatus) {
		this.returnStatus = returnStatus;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		new V2CheckFirmwareProgress(returnStatus).run(monitor);
		Object[] v2 = (Object[]) returnStatus.getReturnObject();
		returnStatus.setReturnObject(new Object[] { v2[0], (Boolean) v2[1] || (Boolean) v2[2] });
	}
}
