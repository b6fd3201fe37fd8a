/*
 * Fetches each trial's raw data file from the endpoint formed by the remote_module_base_url
 * property plus "/download". Each file is saved under its data upload's file name in the workspace
 * monitor data folder, which is created if absent. Progress uses a fixed 100-unit scale driven by
 * the number of attempts. Each failed download adds a readable message; at the end the status is a
 * warning if any file was not downloaded and a plain message otherwise, and the list of error
 * messages is stored as the return object text.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.motionstudio.util.NetUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Downloads the recorded sensor data files of the given trials
 */
public class DownloadProgress implements IRunnableWithProgress {
	private static String downloadPath = "/download";

    /**
     * Read once when the class is initialised, so later changes to the property do not reach
     * running downloads.
     */
    private static String baseURL = MobilityLabPropertyManager.getInstance()
            .getPropertyValue("remote_module_base_url");

	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	Shell activeShell;
	List<Trial> trials;

	public DownloadProgress(ReturnStatus returnStatus, Shell activeShell, List<Trial> trials) {
		this.returnStatus = returnStatus;
		this.activeShell = activeShell;
		this.trials = trials;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		int totalWork = 100;
		monitor.beginTask("Downloading recorded sensor data", totalWork);
		monitor.subTask("Sending file list");


		IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
		String monitorDataFolderPath = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath) + File.separator
				+ UploadUtil.MONITOR_DATA_FOLDER;
		File monitorDataFolder = new File(monitorDataFolderPath);
		if (!monitorDataFolder.isDirectory()) {
			monitorDataFolder.mkdirs();
		}
		// One unit is reported before the loop; the remaining 99 come from the per-attempt step
		// below.
		int worked = 1;
		int nToDownload = trials.size();
		monitor.worked(worked);
		List<String> errorMessages = new ArrayList<>();
		// With no trials, returnStatus is left unchanged and no return object is set.
		if (nToDownload > 0) {
			int downloaded = 0;
			int downloadAttempt = 0;

			for (Trial trial : trials) {
				downloadAttempt++;
				// Stops with a count message and no return object, and returns before
				// monitor.done.
				if (monitor.isCanceled()) {
					returnStatus.setMessage(downloaded + " of " + nToDownload + " files downloaded.");
					return;
				}
				String filePath = monitorDataFolderPath + File.separator + trial.getDataUpload().getFileName();
				File file = new File(filePath);
				monitor.subTask("Downloading file " + downloadAttempt + " of " + nToDownload);
				// The monitor is advanced to floor(100 * attempt / n) before each download. For n
				// = 3 starting from 1, this adds 32 (to 33), 33 (to 66) and 34 (to 100).
				int newWork = (int) Math.floor(((float) (100 * downloadAttempt)) / nToDownload - worked);
				if (newWork > 0) {
					monitor.worked(newWork);
					worked += newWork;
				}
				String response = null;
				try {
					ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
					headers.add(new BasicNameValuePair("token", "TOKEN_PLACEHOLDER"));
					ArrayList<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
					httpParameters.add(new BasicNameValuePair("fileName", trial.getDataUpload().getFileName()));

					// The data goes to filePath, and the returned flag alone decides whether this
					// trial counts as downloaded.
					boolean success = NetUtil.getFile(returnStatus, baseURL + downloadPath, 
								  httpParameters, headers, new File(filePath));
					if (!success) {
						errorMessages.add("Failed to download raw data from " + trial.getTestDefinition().getTestName()
								+ " trial started at " + trial.getDate() + ".\nFile name: " + file.getName());
					} else {
						downloaded++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					returnStatus.setFailure(response);
				}

			}
			if (downloaded < nToDownload) {
				returnStatus.setWarning(downloaded + " of " + nToDownload + " files downloaded.");
			} else {
				returnStatus.setMessage(downloaded + " of " + nToDownload + " files downloaded.");
			}
			// List.toString gives a bracketed, comma-separated text, which is "[]" when every
			// download succeeded.
			returnStatus.setReturnObject(errorMessages.toString());
		}
		monitor.subTask("Done");
		monitor.done();
	}
}
