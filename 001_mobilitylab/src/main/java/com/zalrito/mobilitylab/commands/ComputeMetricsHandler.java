/*
 * Computes metrics for the Trial objects held by the TransformManager. A ComputeMetricsDialog
 * first fills a shared ReturnStatus, whose return object is read as the force-reanalyze flag. Each
 * trial is then checked with AnalysisUtil, and the ones that need work are collected. Two progress
 * dialogs run in turn: the first updates metadata for all trials, the second analyses the
 * collected subset. The same ReturnStatus, cleared in between, brings the analysis outcome back
 * for reporting.
 */
package com.zalrito.mobilitylab.commands;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.analysis.AnalysisUtil;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.dialogs.ComputeMetricsDialog;
import com.zalrito.mobilitylab.progress.AnalyzeTrialsProgress;
import com.zalrito.mobilitylab.progress.UpdateTrialMetadataProgress;
import com.zalrito.mobilitylab.util.AnalysisJob;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.google.gwt.user.client.rpc.InvocationException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ComputeMetricsHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		ReturnStatus returnStatus = new ReturnStatus();

		ComputeMetricsDialog dialog = new ComputeMetricsDialog(activeShell, returnStatus);
		int choice = dialog.open();

		// Cancelling the options dialog returns before any trial is touched.
		if (choice == Window.CANCEL) {
			return null;
		}

		Collection<Trial> trials = TransformManager.get().getCollection(Trial.class);
		ArrayList<Trial> trialsToAnalyze = new ArrayList<Trial>();
		// The dialog must leave a Boolean (or null) as its return object; any other type makes
		// this cast throw.
		Boolean forceReanalyzeAll = (Boolean) returnStatus.getReturnObject();
		
		for (Trial trial : trials) {
			// As a side effect of running the command, trials still UNSET that are not deleted are
			// marked KEEP before the reanalysis check.
			if (trial.getConfirmationStatus().equals(Trial.TrialConfirmationStatus.UNSET) && !trial.provideDeleted()) {
				trial.setConfirmationStatus(Trial.TrialConfirmationStatus.KEEP);
			}
			try {
				if (AnalysisUtil.trialNeedsReanalyzing(trial, AnalysisJob.DATA_FOLDER_PATH, forceReanalyzeAll)) {
					trialsToAnalyze.add(trial);
				}
			} catch (Exception e) {
				if (e.getCause() instanceof InvocationException) {
					LoggingUtil.logError("Error encountered testing whether trial needs to be reanalyzed. Could not retrieve Trial's metrics from the Mobility Exchange server", e);
				} else {
					LoggingUtil.logError("Error encountered testing whether trial needs to be reanalyzed", e);
				}
				e.printStackTrace();
			}
		}
		// Clearing the status drops the dialog's Boolean, so the analysis progress writes its
		// result into an empty status.
		returnStatus.clear();
		try {
			// Each run forks the work off the UI thread, allows cancel and blocks until it ends.
			// Metadata for every trial, including those not reanalysed, is therefore updated
			// before analysis starts.
			new ProgressMonitorDialog(activeShell).run(true, true, new UpdateTrialMetadataProgress(trials));
			new ProgressMonitorDialog(activeShell).run(true, true, new AnalyzeTrialsProgress(trialsToAnalyze, returnStatus, true));
			// Cancellation is recognised only by a status message equal to "Cancelled"; on success
			// nothing is shown.
			if (returnStatus.getMessage() != null && returnStatus.getMessage().equals("Cancelled")) {
				MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Analysis Cancelled", "The reanalysis of your recordings is not complete. You can restart this process from the Tools->\"Reanalyze Data\" option in the menu bar.");
				return false;
			} else if (returnStatus.success()) {
			} else {
				LoggingUtil.logError("Error encountered analyzing trial data", returnStatus.getException());
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error encountered reanalyzing trial data", returnStatus.getMessage());
				return false;
			}
		} catch (InvocationTargetException | InterruptedException e) {
			LoggingUtil.logError("Error encountered reanalyzing trial data", e);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
