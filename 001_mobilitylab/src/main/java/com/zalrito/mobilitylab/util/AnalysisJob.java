/*
 * Runs an external analysis program over a set of trials as an Eclipse background Job, then hands
 * the results back to the UI. The library and app folders sit under the install directory, and the
 * data and output folders under the working data directory. For each trial the job builds a
 * command, clears the trial's status and log, and runs the command. On success it reads metrics,
 * annotations and integrity checks back into the trial. Whatever happens in the loop, it then
 * waits for pending storage commits to flush. After that it closes the optional progress dialog
 * and tells the model provider's view on the display thread.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.RunUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An eclipse job wrapper around the code that invokes the analysis.
 */
public class AnalysisJob {
	private static String ANALYSIS_APP_FOLDER = "analysis2";

	private static String ANALYSIS_OUTPUT_FOLDER = "analysis";

	private static String ANALYSIS_LIBRARY_PATH = Activator.getInstallDirectory()
			+ ANALYSIS_APP_FOLDER + File.separator;

	/**
	 * Computed once when the class initialises, so later changes to the working data directory are
	 * not picked up.
	 */
	public static String DATA_FOLDER_PATH = WorkspaceUtil
			.getWorkingDataDirectoryAsFile().getPath()
			+ File.separator
			+ ModelProvider.MONITOR_DATA_FOLDER;

	static String ANALYSIS_APPS_FOLDER_PATH = Activator.getInstallDirectory()
			+ ANALYSIS_APP_FOLDER;

	static String ANALYSIS_OUTPUT_FOLDER_PATH = WorkspaceUtil
			.getWorkingDataDirectoryAsFile().getPath()
			+ File.separator
			+ ANALYSIS_OUTPUT_FOLDER;

	/**
	 * Shows a progress dialog only when the user option equals "enabled"; returns the job already
	 * scheduled.
	 */
	public static Job performAnalysisAndPersistResults(final Shell shell,
			final Collection<Trial> trials) {
		String postamble = "\n\nYou can close this dialog and continue your work "
				+ "in the meantime, or leave it open "
				+ "and it will close when the job is complete.";
		String progressString = "Your report is being generated as "
				+ "a background job and will open when it is complete."
				+ postamble;
		// One ReturnStatus instance is reused for every trial's run.
		final ReturnStatus returnStatus = new ReturnStatus();
		final MessageDialogWithDetails finalReportRunDialog;
		if (UserOptionsPropertyManager.getInstance()
				.getPropertyValue(
						UserOptionsPropertyManager.MOBILITY_LAB_SHOW_REPORT_BACKGROUND_JOB_DIALOG)
				.equals("enabled")) {
			finalReportRunDialog = new MessageDialogWithDetails(
					shell,
					"Analyzing data",
					null,
					progressString,
					2,
					MessageDialogWithDetails
							.getButtonLabels(2),
					0,
					null,
					UserOptionsPropertyManager.MOBILITY_LAB_SHOW_REPORT_BACKGROUND_JOB_DIALOG);
		} else {
			finalReportRunDialog = null;
		}
		final ArrayList<String> libraryPaths = new ArrayList<String>();
		libraryPaths.add(ANALYSIS_LIBRARY_PATH);
		Job job = new Job("Analyzing data") {
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// Total work equals the trial count; the finally block below adds one unit per
					// trial, so progress advances even when a trial fails.
					monitor.beginTask("Analyzing data", trials.size());
					for (Trial trial : trials) {
						// Cancellation is checked only between trials; the outer finally still
						// flushes and notifies the view.
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						String newTaskString = "Analyzing " + trial.displayName();
						monitor.setTaskName(newTaskString);
						try {
							// Joint angles are computed only when the application state is
							// "MOBILITY_KINEMATICS".
							boolean computeJointAngles = Activator.getApplicationState().equals("MOBILITY_KINEMATICS");
							List<String> command = AnalysisUtil.generateAnalysisCommand(trial, DATA_FOLDER_PATH, ANALYSIS_APPS_FOLDER_PATH, ANALYSIS_OUTPUT_FOLDER_PATH, computeJointAngles);
							// Status and log are reset before the run so an earlier result does
							// not survive a failed one.
							trial.setAnalysisStatus(Trial.TrialAnalysisStatus.NOT_ANALYZED);
							trial.setLog("");
							RunUtil.run(command, returnStatus, libraryPaths);
							if (returnStatus.failure()) {
								LoggingUtil.logEntry(
										IStatus.ERROR,
										"com.zalrito.motionstudio",
										returnStatus.getMessage(),
										returnStatus.getException());
								trial.setAnalysisStatus(Trial.TrialAnalysisStatus.ERROR);
								String errorString = "UNKNOWN_ERROR";
								// The trial's log becomes "Error::UNKNOWN_ERROR"; the detail goes
								// only to the error log.
								trial.setLog("Error::" + errorString);
							} else {
								// Metrics come from the output folder and annotations from the
								// data folder. The status is derived last, after the integrity
								// check.
								AnalysisUtil.addMetrics(trial, ANALYSIS_OUTPUT_FOLDER_PATH);
								AnalysisUtil.addAnnotations(trial, DATA_FOLDER_PATH);
								AnalysisUtil.checkIntegrity(trial, DATA_FOLDER_PATH);
								AnalysisUtil.setTrialAnalysisStatus(trial);
							}
						} catch (Exception e) {
							// An exception ends only this trial's processing; the loop goes on to
							// the next trial.
							Log.getInstance().logError(
									e.getLocalizedMessage(),
									e);
							returnStatus.setFailure(
									"Error encountered while " + newTaskString.toLowerCase());
						} finally {
							monitor.worked(1);
						}
					}
					// OK is returned even when trials failed; failures are recorded on each trial.
					return Status.OK_STATUS;
				} finally {
					try {
						// Blocks the job thread until flushAndRun calls back, so the view is told
						// only after pending changes are committed.
						CountDownLatch latch = new CountDownLatch(1);
						CommitToStorageTransformListener.flushAndRun(() -> latch
								.countDown());
						latch.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					monitor.done();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (finalReportRunDialog != null) {
								finalReportRunDialog.close();
							}
							// The cast assumes the model provider in use is an RCPModelProvider.
							RCPModelProvider provider = (RCPModelProvider) ModelProvider
									.getInstance();
							provider.getView().analysisComplete(
									trials, false);
						}
					});
				}
			}
		};
		if (finalReportRunDialog != null) {
			// Queued on the display thread before the job is scheduled, so it is queued ahead of
			// the closing runnable.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					finalReportRunDialog.open();
				}
			});
		}
		job.schedule();
		return job;
	}
}
