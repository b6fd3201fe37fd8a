/*
 * Runs the external analysis program once per trial and stores the outcome on each trial, while
 * reporting progress to an Eclipse progress monitor. For every trial, the loop builds a command
 * line and runs it with the install-folder library path. A failed run marks the trial invalid and
 * writes an error log. A successful run loads metrics from the shared output folder. The same
 * ReturnStatus object is passed to every run and written by the per-trial error handler. However
 * the loop ends, the view is told on the UI thread that analysis finished.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.RunUtil;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class AnalyzeAllTrialsProgress implements IRunnableWithProgress {

	private static String ANALYSIS_APP_FOLDER = "analysis2";
	private static String ANALYSIS_OUTPUT_FOLDER  = "analysis";
	/**
	 * These static paths are computed once, when the class is first loaded, from the install
	 * directory and the working data directory at that moment.
	 */
	private static String ANALYSIS_LIBRARY_PATH = Activator.getInstallDirectory() + ANALYSIS_APP_FOLDER+File.separator;

	private static String DATA_FOLDER_PATH = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + ModelProvider.MONITOR_DATA_FOLDER;
	private static String ANALYSIS_APPS_FOLDER_PATH = Activator.getInstallDirectory() + ANALYSIS_APP_FOLDER;
	private static String ANALYSIS_OUTPUT_FOLDER_PATH = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator+ANALYSIS_OUTPUT_FOLDER;

	final ArrayList<String>             libraryPaths = new ArrayList<String>();
	ReturnStatus				       returnStatus;
	Collection<Trial>				trials;

	public AnalyzeAllTrialsProgress( Collection<Trial> trials, ReturnStatus returnStatus) {
		// The only library path handed to RunUtil for every trial is the analysis folder inside
		// the install directory.
		this.libraryPaths.add(ANALYSIS_LIBRARY_PATH);
		this.trials        = trials;
		this.returnStatus  = returnStatus;
	}

	@Override
	public void run( IProgressMonitor monitor )
			throws InvocationTargetException,
			InterruptedException {
		try {
			// Total work equals the trial count, and each iteration reports exactly one unit in
			// its finally block.
			monitor.beginTask("Analyzing data", trials.size());
			for (Trial trial : trials) {
				// Cancellation is checked only between trials, so a run already started finishes
				// first; returning still goes through the outer finally.
				if (monitor.isCanceled()) {
					return;
				}
				String newTaskString = "Analyzing " + trial.displayName();
				monitor.setTaskName(newTaskString);
				try {
					// The last flag is true only when the application state string is exactly
					// "MOBILITY_KINEMATICS".
					List<String> command = AnalysisUtil.generateAnalysisCommand(trial,DATA_FOLDER_PATH, ANALYSIS_APPS_FOLDER_PATH, ANALYSIS_OUTPUT_FOLDER_PATH,
							Activator.getApplicationState().equals("MOBILITY_KINEMATICS"));
					RunUtil.run(command, returnStatus, libraryPaths);				
					// The status passed to RunUtil is read back here to decide between marking the
					// trial invalid and loading its metrics.
					if (returnStatus.failure()) {
						LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.motionstudio", returnStatus.getMessage(), returnStatus.getException() );
						trial.setStatus(Trial.TrialStatus.INVALID);
						String errorString = "Analysis error.";
						// The exception text is appended only when both the exception and its
						// message are non-null; otherwise the log reads "Error::Analysis error.".
						if(returnStatus.getException() != null) {
							if(returnStatus.getException().getMessage() != null) {
								errorString += " "+ returnStatus.getException().getMessage();
							}
						}
						trial.setLog("Error::"+errorString);
					} else {
						AnalysisUtil.addMetrics(trial, ANALYSIS_OUTPUT_FOLDER_PATH);
					}
				} catch (Exception e) {
					// Any exception from command generation, the run or metric loading is logged,
					// and the caught trial gets no status change, unlike a reported failure.
					LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.motionstudio", "", e);
					returnStatus.setFailure("Error encountered while "+newTaskString.toLowerCase());
				} finally {
					// Progress is advanced even when this trial threw, so the bar reaches its
					// total.
					monitor.worked(1);
				}
			}
		}finally {
			monitor.done();
			// Notify the view on the UI thread, also after cancellation
			Display.getDefault().asyncExec( new Runnable() {
				@Override
				public void run() {
					RCPModelProvider modelProvider = (RCPModelProvider) ModelProvider.getInstance();
					modelProvider.getView().analysisComplete(trials, true);
				}
			});
		}
	}

}
