/*
 * Passes the two login flags, the shared ReturnStatus and the progress monitor to
 * LoginUtil.doLogin, then closes the monitor. Run sets no result itself; any outcome is whatever
 * doLogin writes into the ReturnStatus.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.util.LoginUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class LoginProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	boolean loadUserObjectsAtLogin;
	boolean firstConnectionToMX;

	public LoginProgress(ReturnStatus returnStatus, boolean loadUserObjectsAtLogin, boolean firstConnectionToMX) {
		this.returnStatus = returnStatus;
		this.loadUserObjectsAtLogin = loadUserObjectsAtLogin;
		this.firstConnectionToMX = firstConnectionToMX;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		LoginUtil.doLogin(loadUserObjectsAtLogin, firstConnectionToMX, returnStatus, monitor);
		// Reached only if doLogin returns normally; an exception from it skips done.
		monitor.done();
	}
}
