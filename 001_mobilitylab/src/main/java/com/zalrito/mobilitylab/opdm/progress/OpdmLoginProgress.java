/*
 * Runs the OPDM login under a JFace progress monitor as an indeterminate task, since the login
 * reports no step count. OpdmLoginUtil.login writes its result into the shared ReturnStatus. Any
 * exception it throws is logged and turned into a generic failure on that same status, so callers
 * read the outcome only from the status.
 */
package com.zalrito.mobilitylab.opdm.progress;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.opdm.util.OpdmLoginUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OpdmLoginProgress implements IRunnableWithProgress {
		
	ReturnStatus returnStatus;

	public OpdmLoginProgress(ReturnStatus returnStatus) {
		this.returnStatus = returnStatus;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		monitor.beginTask("Logging Into OPDM Server", IProgressMonitor.UNKNOWN);			
		try { 			
			OpdmLoginUtil.login(returnStatus);						
		} catch (Exception e) {
			LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.motionstudio", "", e);
			returnStatus.setFailure("Unexpected error encountered while attempting OPDM login"); 
		}
	}
}
