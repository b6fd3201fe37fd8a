/*
 * Counts trials whose recorded data is still waiting in the local monitor data folder, and drives
 * an interactive upload of that data to the Mobility Exchange server. uploadMobilityExchange does
 * nothing unless the application is associated with Mobility Exchange. When offline, it logs in
 * inside a progress dialog, then polls until the model provider has finished loading, for at most
 * 20 seconds. It then counts pending trials with getNFilesToUpload and runs UploadProgress. One
 * ReturnStatus is passed through the login and upload steps and decides which dialog reports the
 * outcome.
 */
package com.zalrito.mobilitylab.util;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.progress.LoginProgress;
import com.zalrito.mobilitylab.progress.UploadProgress;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class UploadUtil {
	/**
	 * Name of the subfolder, under the working data directory, where trial recordings are looked
	 * for; both counting methods build their folder path from it.
	 */
	public static String MONITOR_DATA_FOLDER = "monitorData";

	public static int getNFilesToUpload() {
		IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
		// For a working directory of /data/work on Unix this yields /data/work/monitorData, the
		// folder passed to isDataIsLocal for each trial.
		String monitorDataFolder = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath) + File.separator
				+ MONITOR_DATA_FOLDER;
		// The studies are copied into a new list, so the loop walks that copy rather than the
		// provider's own list.
		List<Study> studies = new ArrayList<>();
		studies.addAll(ModelProvider.getInstance().getStudies());
		int nToUpload = 0;
		for (Study study : studies) {
			List<Trial> trials = study.provideTrials();
			for (Trial trial : trials) {
				// A trial counts only if it was recorded, has an upload record with a non-empty
				// file name, is not yet uploaded and has its data in the monitor folder; the null
				// check must come first because the later tests call getDataUpload().
				if (trial.recorded() && trial.getDataUpload() != null
						&& !trial.getDataUpload().getFileName().isEmpty() && !trial.getDataUpload().getUploaded()
						&& trial.getDataUpload().isDataIsLocal(monitorDataFolder)) {
					nToUpload++;
				}
			}
		}
		return nToUpload;
	}

	/**
	 * Counts the completed trials of all studies that are not yet on the HTTP backup server and
	 * whose recording is in the monitor data folder: the ones UploadBackupProgress sends.
	 */
	public static int getNFilesToUploadToHttpBackup() {
		String monitorDataFolder = WorkspaceUtil.getFilePathFromWorkspacePath(WorkspaceUtil.getWorkingDataDirectory())
				+ File.separator + MONITOR_DATA_FOLDER;
		int nToUpload = 0;
		for (Study study : new ArrayList<>(ModelProvider.getInstance().getStudies())) {
			for (Trial trial : study.provideTrials()) {
				// Unlike getNFilesToUpload, this uses complete() rather than recorded() and tests
				// the HTTP backup flag instead of the upload flag and file name.
				if (trial.complete() && !trial.getDataUpload().provideUploadedToHttpBackup()
						&& trial.getDataUpload().isDataIsLocal(monitorDataFolder)) {
					nToUpload++;
				}
			}
		}
		return nToUpload;
	}

	/**
	 * Counts the trials waiting to upload (getNFilesToUpload), going through
	 * every study's trials; callers run it off the UI thread before asking
	 * for the count.
	 */
	public static int calculateNFilesToUpload() {
		return getNFilesToUpload();
	}

	public static void uploadMobilityExchange(boolean silentOnNothingToUpload, boolean silentOnOffline,
			boolean silentOnSuccess, Shell shell) {
		if (!Activator.isAssociatedWithMobilityExchange()) {
			return;
		}
		ReturnStatus returnStatus = new ReturnStatus();
		if (PermissionsManager.get().getOnlineState() != PermissionsManager.OnlineState.ONLINE) {
			if (silentOnOffline) {
				return;
			}
			try {
				boolean firstLogin = false;
				(new ProgressMonitorDialog(shell)).run(true, true, new LoginProgress(returnStatus, true, firstLogin));
			} catch (Exception e) {
				// Exceptions thrown while running the login dialog become a failure on the shared
				// status, so the checks below still report them.
				returnStatus.setFailure(e.getMessage());
			}
			// The online state is checked before the login status, so an offline result shows the
			// connectivity message rather than the login error.
			if (PermissionsManager.get().getOnlineState() != PermissionsManager.OnlineState.ONLINE) {
				if (!silentOnOffline) {
					MessageDialog.openError(shell, "Error encountered while attempting to upload data",
							"Cannot contact the Mobility Exchange server. Make sure you are online.");
				}
				return;
			}
			if (!returnStatus.success()) {
				MessageDialog.openError(shell,
						"Error encountered while attempting to log into the Mobility Exchange server",
						returnStatus.getMessageWithException());
				return;
			}
			// 20 * 1000 = 20000 ms; polling every 500 ms gives about 40 checks before the timeout
			// dialog is shown.
			long timeout = 20 * 1000;
			long startTime = System.currentTimeMillis();
			// check to see if the model provider was finished with the data load
			while (!ModelProvider.getInstance().isLoadCompleted()) {
				if (System.currentTimeMillis() - startTime > timeout) {
					returnStatus.setFailure("Operation timed out");
					MessageDialog.openError(shell,
							"Error encountered while attempting to log into the Mobility Exchange server",
							"The operation timed out");
					return;
				}
				try {
					// An interrupt is ignored and polling continues until the load completes or
					// the timeout is reached.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// Clears the login outcome so it does not appear in the upload report below.
			returnStatus.clear();
		}
		// The count is taken after the login wait, so it reflects the model once its load has
		// completed.
		int nToUpload = UploadUtil.getNFilesToUpload();
		if (nToUpload == 0) {
			if (!silentOnNothingToUpload) {
				MessageDialog.openInformation(shell, "Upload Data to Mobility Exchange", "You have no data to upload");
			}
			return;
		}
		try {
			(new ProgressMonitorDialog(shell)).run(true, true, new UploadProgress(returnStatus, shell));
		} catch (Exception e) {
			returnStatus.setFailure(e.getMessage());
		}
		// Failure takes precedence over warning; in both cases the status's return object is cast
		// to String and shown as the details text.
		if (returnStatus.failure()) {
			MessageDialogWithDetails.openError(shell,
					"Error encountered while uploading data to the Mobility Exchange server",
					returnStatus.getMessage(),
					(String) returnStatus.getReturnObject());
		} else if (returnStatus.warning()) {
			MessageDialogWithDetails.openWarning(shell,
					"Warning encountered while uploading data to the Mobility Exchange server",
					returnStatus.getMessage(),
					(String) returnStatus.getReturnObject());
		} else {
			if (!silentOnSuccess) {
				// The success text comes from whatever message UploadProgress left on the status.
				MessageDialog.openInformation(shell, "Upload Data to Mobility Exchange", returnStatus.getMessage());
			}
		}
	}
}
