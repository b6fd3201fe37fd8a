// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.progress;

import com.zalrito.motionstudio.datastream.DataStream;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Waits (checking every POLL_MS) until the data stream to the access point
 * is open, or the user cancels.
 */
public class WaitForDataStreamProgress implements IRunnableWithProgress {
	public static final long POLL_MS = 500;

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Waiting for connection to the access point", IProgressMonitor.UNKNOWN);
		try {
			while (!DataStream.isReady()) {
				if (monitor.isCanceled()) {
					throw new InterruptedException("Cancelled waiting for the access point");
				}
				Thread.sleep(POLL_MS);
			}
		} finally {
			monitor.done();
		}
	}
}
