// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import com.zalrito.APDMException;
import com.zalrito.Context;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Waits (checking every POLL_MS) until the access point is ready to stream,
 * or the user cancels.
 */
public class WaitForReadyToStreamProgress implements IRunnableWithProgress {
	public static final long POLL_MS = 500;

	private final Context accessPoint;

	public WaitForReadyToStreamProgress(Context accessPoint) {
		this.accessPoint = accessPoint;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Waiting for the sensors to be ready to stream", IProgressMonitor.UNKNOWN);
		try {
			while (!accessPoint.readyToStream()) {
				if (monitor.isCanceled()) {
					throw new InterruptedException("Cancelled waiting for the sensors");
				}
				Thread.sleep(POLL_MS);
			}
		} catch (APDMException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}
}
