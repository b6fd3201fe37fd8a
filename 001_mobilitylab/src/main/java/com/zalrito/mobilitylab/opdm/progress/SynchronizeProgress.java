/*
 * Performs the upload under a progress monitor while also acting as the listener the synchronizer
 * reports to. run resolves the monitor data folder, passes the studies, server and itself to
 * Synchronizer.synchronize, and then processes dexterity data. Any exception ends the run and
 * becomes a failure message on the shared ReturnStatus. Each event the synchronizer fires comes
 * back through synchronizationEventFired, which logs it, shows progress text and decides whether
 * processing continues.
 */
package com.zalrito.mobilitylab.opdm.progress;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.opdm.SynchronizationException;
import com.zalrito.mobilitylab.opdm.Synchronizer;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEvent;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEventListener;
import com.zalrito.mobilitylab.opdm.util.DexterityUtil;
import com.zalrito.motionstudio.util.Console;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SynchronizeProgress implements IRunnableWithProgress, SynchronizationEventListener 
{
	
	ReturnStatus returnStatus;
	List<Study> studies;
	String serverName;
	/**
	 * Set at the start of run and used by synchronizationEventFired, so events must only arrive
	 * while run is active.
	 */
	IProgressMonitor monitor;
	
	public SynchronizeProgress(ReturnStatus returnStatus, List<Study> studies, String serverName) {
		this.returnStatus = returnStatus;
		this.studies = studies;
		this.serverName = serverName;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		this.monitor = monitor;
		try {			
			String workingFolderPath = WorkspaceUtil.getFilePathFromWorkspacePath(WorkspaceUtil.getWorkingDataDirectory());
			// Joins the workspace's working data folder and the monitor data folder with a slash;
			// for example folders W and M give W/M.
			String monitorDataFolderPath = workingFolderPath + "/" + ModelProvider.getMonitorDataFolder();
			monitor.beginTask("Uploading Mobility Lab Data", IProgressMonitor.UNKNOWN);
			Synchronizer.synchronize(studies, serverName, monitorDataFolderPath, this);
			// Only reached if synchronize returns without throwing, so a synchronization failure
			// also skips dexterity processing.
			DexterityUtil.ProcessDexterityData(returnStatus, serverName, monitor);			
		}  catch(IOException e) {
			// The prefix makes the error dialog show an I/O Error heading, a blank line, then the
			// exception text.
			returnStatus.setFailure("I/O Error\n\n" + e.getMessage());
			e.printStackTrace();
		} catch (SynchronizationException e) {
			returnStatus.setFailure(e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {					
			returnStatus.setFailure(e.getMessage());
			e.printStackTrace();
		}		
		// Runs after every catch as well as after success, since each catch only records the
		// failure.
		monitor.done();
	}


	@Override
	public boolean synchronizationEventFired(SynchronizationEvent evt) {
		// Every event is written to the log console before its type is examined, including error
		// types that are never shown to the user.
		Console.writeToLogConsole(evt.getMessage());
		final String message = evt.getMessage();
		if(evt.getEventType() == SynchronizationEvent.SynchronizationEventType.SUCCESS
				|| evt.getEventType() == SynchronizationEvent.SynchronizationEventType.PROGRESS) {
			monitor.subTask(message);			
			return true;
		} 
		else if(evt.getEventType() == SynchronizationEvent.SynchronizationEventType.UNKNOWN_ERROR) {
			// When run forked, as the Synchronize command does, this method executes off the UI
			// thread, so the dialog is posted to the UI thread. Posting asynchronously lets the
			// method return without waiting for the user to close the dialog.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					MessageDialog.open(MessageDialog.INFORMATION, shell, "Upload Error", message + "\n\nProcessing of this element and all children will be skipped.",SWT.NONE);					
				} 
			});		
			
		}
            // Every type but SUCCESS and PROGRESS returns false, which under the listener
            // contract tells the caller to stop processing.
            return false;
	}


}
