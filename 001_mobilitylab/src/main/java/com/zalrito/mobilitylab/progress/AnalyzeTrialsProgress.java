/*
 * Runs an external analysis command for each trial in the collection and records the outcome on
 * each Trial, reporting progress to an Eclipse progress monitor. Each trial must have a data
 * upload, a non-empty file name and a local raw data file; if any check fails, the trial is marked
 * NOT_ANALYZED with an error log and skipped. Otherwise the command is built, run through RunUtil
 * with the analysis library path, and on success metrics, annotations and integrity results are
 * added before the status is derived. The monitor is then closed and the view is notified on the
 * SWT UI thread with the trials and the refresh flag.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.RunUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialAnalysisStatus;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.AnalysisUtilRcp;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class AnalyzeTrialsProgress implements IRunnableWithProgress {

	/**
	 * Holds only the analysis library path, which the constructor adds, and is passed to every
	 * RunUtil.run call.
	 */
	final ArrayList<String> libraryPaths = new ArrayList<String>();

	/**
	 * Status object supplied by the caller; the only write to it here is the "Cancelled" message,
	 * because each trial's own failures go into a local ReturnStatus.
	 */
	ReturnStatus _returnStatus;

	Collection<Trial> trials;

	boolean refreshView;

	public AnalyzeTrialsProgress(Collection<Trial> trials, ReturnStatus returnStatus, boolean refreshView) {
		libraryPaths.add(AnalysisUtilRcp.ANALYSIS_LIBRARY_PATH);
		this.trials = trials;
		_returnStatus = returnStatus;
		this.refreshView = refreshView;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {

			// One unit is reported at once and one per trial from the finally block, so three
			// trials give four units in total.
			monitor.beginTask("Analyzing " + trials.size() + " Trials", trials.size() + 1);

			monitor.worked(1);

			trials.stream().forEach(trial -> {
				ReturnStatus returnStatus = new ReturnStatus();

				// Returning from the lambda skips only this trial, so the forEach continues and
				// each later trial stops here without reporting any work.
				if (monitor.isCanceled()) {
					_returnStatus.setMessage("Cancelled");
					return;
				}
				try {
					if (trial.getDataUpload() == null) {
						LoggingUtil.logError("Trial to be analyzed has null dataUpload. " + trial.displayName());
						trial.setAnalysisStatus(TrialAnalysisStatus.NOT_ANALYZED);
						String errorString = "NULL_DATA_UPLOAD";
						trial.setLog("Error::" + errorString);
						return;
					}
					if (trial.getDataUpload().getFileName().isEmpty()) {
						LoggingUtil.logError("Trial to be analyzed has blank filename. " + trial.displayName());
						trial.setAnalysisStatus(TrialAnalysisStatus.NOT_ANALYZED);
						String errorString = "FILENAME_EMPTY";
						trial.setLog("Error::" + errorString);
						return;
					}
					if (!AnalysisUtil.rawDataExists(trial, AnalysisUtilRcp.DATA_FOLDER_PATH)) {
						LoggingUtil.logError("Trial to be analyzed has no local data file. " + trial.displayName());
						trial.setAnalysisStatus(TrialAnalysisStatus.NOT_ANALYZED);
						String errorString = "RECORDING_NOT_FOUND";
						trial.setLog("Error::" + errorString);
						return;
					}

					// Joint angles are requested only when the application state equals
					// "MOBILITY_KINEMATICS" exactly.
					boolean computeJointAngles = Activator.getApplicationState().equals("MOBILITY_KINEMATICS");

					List<String> command = AnalysisUtil.generateAnalysisCommand(trial,
							AnalysisUtilRcp.DATA_FOLDER_PATH, AnalysisUtilRcp.ANALYSIS_APPS_FOLDER_PATH,
							AnalysisUtilRcp.ANALYSIS_OUTPUT_FOLDER_PATH, computeJointAngles);
					// The status is reset and the log cleared before the command runs, so no
					// earlier result stays on the trial during the run.
					trial.setAnalysisStatus(TrialAnalysisStatus.NOT_ANALYZED);
					trial.setLog("");
					RunUtil.run(command, returnStatus, libraryPaths);

					if (returnStatus.failure()) {
						LoggingUtil.logEntry(4, "com.zalrito.motionstudio", returnStatus.getMessage(),
								returnStatus.getException());
						trial.setAnalysisStatus(TrialAnalysisStatus.ERROR);
						String errorString = "UNKNOWN_ERROR";
						trial.setLog("Error::" + errorString);
					} else {
						// Metrics are read from the output folder, while annotations and integrity
						// use the data folder; the status is set after all three.
						AnalysisUtil.addMetrics(trial, AnalysisUtilRcp.ANALYSIS_OUTPUT_FOLDER_PATH);
						AnalysisUtil.addAnnotations(trial, AnalysisUtilRcp.DATA_FOLDER_PATH);
						AnalysisUtil.checkIntegrity(trial, AnalysisUtilRcp.DATA_FOLDER_PATH);
						AnalysisUtil.setTrialAnalysisStatus(trial);
					}

				} catch (Exception e) {
					LoggingUtil.logEntry(4, "com.zalrito.motionstudio", "", e);
					returnStatus.setFailure("Error encountered while analyzing " + trial.displayName().toLowerCase());
					if (trial != null) {
						trial.setAnalysisStatus(TrialAnalysisStatus.ERROR);
						String logString = "UNKNOWN_ERROR";
						String errorString = "Analysis error. Return status indicated unknown failure.";
						trial.setLog("Error::" + logString);
						Log.getInstance().logError(errorString + " Trial: " + trial.displayName());
					}
				} finally {
					// Runs for every trial that got past the cancel check, including those that
					// returned early from a validation check, so the work total is reached.
					monitor.worked(1);
				}
			});
		} finally {
			monitor.done();
			// Posts the view update to the UI thread without waiting, so run may return before
			// analysisComplete executes.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {

					RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
					provider.getView().analysisComplete(trials, refreshView);
				}
			});
		}
	}
}
