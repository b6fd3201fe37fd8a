package com.zalrito.mobilitylab.progress;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.util.LogoutUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Wrapper class for executing {@link LogoutUtil#doLogout()} within an {@link IRunnableWithProgress}.
 * 
 */
public class LogoutProgress implements IRunnableWithProgress {
	
	/**
	 * {@link IProgressMonitor} instance used during execution to show passive feedback to the user.
	 */
	IProgressMonitor monitor;
	
	/**
	 * Convenience object for passing return status information.
	 */
	ReturnStatus returnStatus;
	
	/**
	 * @param status		Convenience object for passing return status information.
	 */
	public LogoutProgress(ReturnStatus status) {
		this.returnStatus = status;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		// -1 is IProgressMonitor.UNKNOWN, which makes the bar indeterminate because logout reports
		// no steps.
		int totalWork = -1;
		this.monitor.beginTask("Logging Out Of Mobility Exchange Server", totalWork);
		LogoutUtil.doLogout();		
		// This is reached only if doLogout returns normally.
		this.monitor.done();
	}

}
