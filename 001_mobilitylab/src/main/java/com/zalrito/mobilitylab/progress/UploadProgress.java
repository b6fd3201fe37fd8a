/*
 * Uploads recorded sensor files that are still only local to the remote module, one trial at a
 * time, and reports the outcome through the shared ReturnStatus. The base URL is read once from
 * the property remote_module_base_url when the class loads, and "/upload" is appended to it. Each
 * successful upload marks the trial's DataUpload as uploaded with the current date. Failures are
 * collected as messages and handed back as the return object. Progress uses 100 units, spread by
 * the fraction of files uploaded.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.motionstudio.util.NetUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class UploadProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	Shell activeShell;
	private static String RESPONSE_SUCCESS = "Success";
	private static String uploadPath = "/upload";
	private static String baseURL = MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url");

	public UploadProgress(ReturnStatus returnStatus, Shell activeShell) {
		this.returnStatus = returnStatus;
		this.activeShell = activeShell;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		int totalWork = 100;
		monitor.beginTask("Uploading recorded sensor data to Mobility Exchange", totalWork);
		monitor.subTask("Checking for data that needs to be uploaded");

		List<Study> studies = ModelProvider.getInstance().getStudies();
		List<Trial> trials = null;
		IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
		String monitorDataFolder = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath) + File.separator
				+ UploadUtil.MONITOR_DATA_FOLDER;
		int worked = 1;
		// The count of pending files is taken before the loop and drives both the progress
		// fractions and the final "x of y" messages. When it is zero, nothing is uploaded or
		// reported.
		int nToUpload = UploadUtil.getNFilesToUpload();
		monitor.worked(1);
		List<String> errorMessages = new ArrayList<>();

		if (nToUpload > 0) {
			int uploaded = 0;
			for (Study study : studies) {
				trials = study.provideTrials();
				for (Trial trial : trials) {
					// A trial is skipped when it is recorded and has no data upload or an empty
					// file name, when its upload is already marked uploaded, or when its data is
					// not in the local monitor folder.
					if (trial.recorded()
							&& (trial.getDataUpload() == null || trial.getDataUpload().getFileName().isEmpty())
							|| trial.getDataUpload().getUploaded()
							|| !trial.getDataUpload().isDataIsLocal(monitorDataFolder))
						continue;

					// Cancellation is checked only between files, so a file already being sent
					// finishes first.
					if (this.monitor.isCanceled()) {
						returnStatus.setMessage(uploaded + " of " + nToUpload
								+ " files uploaded.\n\nClick on \"Mobility Exchange\"->Upload to continue this process.");
						return;
					} 
					String filePath = monitorDataFolder + File.separator + trial.getDataUpload().getFileName();
					File file = new File(filePath);
					assert file.exists();
					monitor.subTask("Uploading file " + (uploaded + 1) + " of " + nToUpload + ". File size: "
							+ file.length() + " bytes.");
					// The target is 100 × (uploaded + 1) / nToUpload in integer arithmetic, minus
					// what was already reported. With 4 files, the first gives 25 − 1 = 24 and the
					// second 50 − 25 = 25. Because uploaded only grows on success, a failed file
					// leaves the target unchanged and the next file adds nothing.
					int newWork = (int) Math.floor(100 * (uploaded + 1) / nToUpload - worked);
					if (newWork > 0) {
						monitor.worked(newWork);
						worked += newWork;
					}
					String response = null;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
						Date now = new Date();
						String dateString = sdf.format(now);
						List<NameValuePair> httpParameters = new ArrayList<NameValuePair>();
						httpParameters.add(new BasicNameValuePair("dateTime", dateString));
						httpParameters.add(new BasicNameValuePair("md5", CryptUtil.md5(file)));
						response = NetUtil.uploadFile(baseURL + uploadPath, filePath, httpParameters, null);

						// Only an exact "Success" body counts as uploaded. A null or empty body is
						// recorded as "No response" in the error text.
						if (response != null && response.compareTo(RESPONSE_SUCCESS) == 0) {
							uploaded++;
							trial.getDataUpload().setUploaded(true);
							trial.getDataUpload().setUploadDate(new Date());
						} else {
							if (response == null || response.length() == 0) {
								response = "No response";
							}
							errorMessages.add("Failed to upload sensor data from "
									+ trial.getTestDefinition().getTestName() + " trial started at "
									+ String.valueOf(trial.getDate()) + ".\nReason: " + response + ".\nFile name: "
									+ file.getName() + "\nFile size: " + file.length() + " bytes" );
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception marks the status as failed with whatever response was
						// received, which may be null. The loop then continues with the next
						// trial.
						returnStatus.setFailure(response);
					}
				}
			}// end for study

			if (uploaded < nToUpload) {
				returnStatus.setWarning(uploaded + " of " + nToUpload + " files uploaded.");
			} else {
				// Set the return status if everthing uploaded fine.
				returnStatus.setMessage(uploaded + " of " + nToUpload + " files uploaded.");
			}
			// The list's toString gives a bracketed, comma-separated string, or "[]" when no
			// failure was collected.
			returnStatus.setReturnObject(errorMessages.toString());
		}
		monitor.subTask("Done");
		monitor.done();

	}

}
