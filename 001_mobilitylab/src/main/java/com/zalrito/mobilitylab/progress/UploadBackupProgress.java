/*
 * Backs up trial data to an HTTP server with progress reporting. For every study, each complete
 * trial that is not yet marked as backed up and whose data is local goes through these steps: it
 * is exported into its own folder under a workspace temp folder, that folder is zipped, and the
 * zip is uploaded. Configured headers, static parameters and selected per-trial parameters go with
 * each upload. A trial is marked as backed up only when the server answers exactly "Success".
 * Failures are collected and summarised into the shared ReturnStatus, and the temp folder is
 * removed at the end even on cancel or exception.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.util.jvm.CryptUtil;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.ZipUtil;
import com.zalrito.mobilitylab.cs.export.CsvExportType;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ExportUtil;
import com.zalrito.mobilitylab.models.HttpBackupSettings;
import com.zalrito.mobilitylab.util.FileNameUtil;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.motionstudio.util.NetUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Wrapper class for executing an upload of trial data, specially prepared for the HTTP backup, within an {@link IRunnableWithProgress}.
 * 
 * 
 */

public class UploadBackupProgress implements IRunnableWithProgress {
	
	/**
	 * {@link IProgressMonitor} instance used during execution to show passive feedback to the user.
	 */
	IProgressMonitor monitor;
	
	/**
	 * Convenience object for passing return status information.
	 */
	ReturnStatus returnStatus;
	
	Shell activeShell;

	/**
	 * URL to the HTTP server where the data is backed up to.
	 */
	String URL;
	
	/**
	 * Sent as HTTP headers with every upload; null means no headers are sent.
	 */
	Map<String, String> staticHeaders; 
	
	/**
	 * Put first in each request's parameter list; null adds none.
	 */
	Map<String, String> staticParameters;
	
	/**
	 * Names that are checked against the MD5, STUDY_NAME, SUBJECT_ID, TRIAL_DATE and SITE_ID
	 * constants to decide which per-trial parameters are computed.
	 */
	List<String> dynamicParameters;
	
	Study currentStudy;
	
	/**
	 * When non-empty, it is passed to FileNameUtil to build each trial's file name; otherwise the
	 * default name is used.
	 */
	String fileFormat;
	
	/**
	 * Response that is considered a success when uploading to the HTTP backup.
	 */
	private static String RESPONSE_SUCCESS = "Success";
	
	/**
	 * Formats trial dates as year, month and day, a hyphen, then hour, minute and second, with a
	 * US locale.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	
	/**
	 * These values are the names that may appear in dynamicParameters; the request parameters are
	 * sent under the same literal names.
	 */
	public static String MD5 = "md5";
	
	public static String STUDY_NAME = "studyName";
	
	public static String SUBJECT_ID = "subjectID";
	
	public static String TRIAL_DATE = "trialDate";
	
	public static String SITE_ID = "siteID";

	
	/**
	 * @param returnStatus		Convenience object for passing return status information.
	 */
	public UploadBackupProgress(ReturnStatus returnStatus, Shell activeShell, HttpBackupSettings settings, Study currentStudy) {
		this.returnStatus = returnStatus;
		this.activeShell = activeShell;
		this.URL = settings.getURL();
		this.staticHeaders = settings.getStaticHeaders();
		this.staticParameters = settings.getStaticParameters();
		this.dynamicParameters = settings.getDynamicParameters();
		this.currentStudy = currentStudy;
		this.fileFormat = settings.getFileFormat();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		// Declared outside the try so that the finally block can delete it.
		File tempFolder = null;
		//DeIdentification attributes
		ExportContentDefinition exportDef = new ExportContentDefinition();
		// One export definition is shared by every trial. It exports identified data with UTC
		// trial dates in the same pattern as sdf.
		exportDef.setGraphScope(GraphScope.Study);
        ExportContentDefinition.ExportOptions exportOptions = exportDef.getExportOptions();
        exportOptions.setDeIdentify(false); 
        exportOptions.setTrialDateFormatUTC(true);
        exportOptions.setTrialDateFormat("yyyyMMdd-HHmmss");
        try{
		
			this.monitor = monitor;
			// The 100 units are split as 1 for the initial check plus floor(100 / nToUpload) for
			// each trial reached. For example, with 3 to upload, each trial adds 33, so three
			// trials total 1 + 99.
			int totalWork = 100;
			this.monitor.beginTask("Uploading backup data", totalWork);
			this.monitor.subTask("Checking for data that needs to be uploaded");
			List<Study> studies = new ArrayList();
			// Iteration runs over this list copy, not the provider's own list.
			studies.addAll(ModelProvider.getInstance().getStudies());
			List<Trial> trials = null;
			IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
			// The trial's local-data check is run against this folder.
			String monitorDataFolder = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath) + File.separator + UploadUtil.MONITOR_DATA_FOLDER;
			String tempFolderPath = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath) + File.separator + "temp";
			tempFolder = new File(tempFolderPath);
			if (!tempFolder.isDirectory()) {
				tempFolder.mkdirs();
			}
			// The count drives the progress text and the final summary. When it is 0, the message
			// is set and the upload loop below is skipped entirely.
			int nToUpload = UploadUtil.getNFilesToUploadToHttpBackup(); 
			if (nToUpload == 0) {
				returnStatus.setMessage("No trials found to upload");
			}
			monitor.worked(1);
			//static headers
			List<NameValuePair> staticHeadersList = new ArrayList<NameValuePair>();
			if(staticHeaders != null){
				for(Map.Entry<String, String> entry : staticHeaders.entrySet()){
					staticHeadersList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			//static parameters
			List<NameValuePair> staticParametersList = new ArrayList<NameValuePair>();
			if(staticParameters != null){
				for(Map.Entry<String, String> entry : staticParameters.entrySet()){
					staticParametersList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			List<String> errorMessages = new ArrayList<String>();
			if (nToUpload > 0) {
				int uploaded = 0;

				// Get trials from study.
				
				for(Study study : studies){
					// Only trials whose complete() is true are considered.
					trials = study.provideTrials().stream().filter(Trial::complete).collect(Collectors.toList());
					String response = null;
					File tempTrialFolder = null; 
					File zippedFolder = null;

					for (Trial trial : trials) {
						// Reset for each trial so that values from the previous trial do not carry
						// over.
						response = null;
						tempTrialFolder = null;
						zippedFolder = null;

						try {
							
							// Skipped trials still pass through the finally block, so they also
							// advance the progress bar.
							if (trial.getDataUpload().provideUploadedToHttpBackup() == true) continue;
							if(!trial.getDataUpload().isDataIsLocal(monitorDataFolder)) continue;
							
							// Cancellation is checked before each trial. On cancel, a
							// partial-progress message is set and run returns, and the outer
							// finally still removes the temp folder.
							if (!this.monitor.isCanceled()) {
								// export the trial into its own folder, zip it up and upload it
								String fileName;
								if(CommonUtils.isNullOrEmpty(fileFormat)){
									fileName = FileNameUtil.getFileName(trial);
								} else {
									fileName = FileNameUtil.getFileName(trial, fileFormat);
								}
								// The ".h5" suffix is stripped so that the folder and the zip take
								// the base name: "walk.h5" gives folder "walk" and "walk.zip".
								if(fileName.endsWith(".h5")){
									fileName = fileName.substring(0,fileName.lastIndexOf(".h5"));
								}
								String tempTrialPath = tempFolderPath + File.separator + fileName;
								tempTrialFolder = new File(tempTrialPath);
								if(!tempTrialFolder.isDirectory()){
									tempTrialFolder.mkdirs();
								}

								List<Trial> trialList = new ArrayList<Trial>();
								trialList.add(trial);
								ExportUtil.exportRecordingData(exportDef,
										trialList, tempTrialPath, returnStatus);	

								// A failed metrics CSV export is only printed; the zip and upload
								// go ahead with whatever was exported.
								try{
									ExportUtil.toVerboseCSV(
											exportDef,trialList, tempTrialPath, null, null, CsvExportType.DETAILED_METRICS);
								} catch(Exception e){
									e.printStackTrace();
								}

								String zippedFolderPath = tempFolderPath + File.separator + tempTrialFolder.getName() + ".zip";
								ZipUtil.zipFolder(tempTrialPath, zippedFolderPath);

								zippedFolder = new File(zippedFolderPath);

								// Without a zip there is nothing to upload, so an error is
								// recorded and the loop moves on to the next trial.
								if (!zippedFolder.exists()) {
									errorMessages
									.add("Failed to upload data from "
											+ trial.getTestDefinition().getTestName()
											+ " trial started at "
											+ trial.getDate()
											+ ".\n"
											+ "Reason: could not generate local zipped backup to upload.");
									continue;
								}

								// uploaded counts only successful uploads, so after a failure the
								// file number shown can repeat.
								monitor.subTask("Uploading file " + (uploaded + 1)
										+ " of " + nToUpload + ". File size: "
										+ zippedFolder.length() + " bytes.");

								//start with static parameters
								List<NameValuePair> httpParameters = new ArrayList<NameValuePair>();

								if(staticParameters != null){
									httpParameters.addAll(staticParametersList);
								}
								//add dynamic parameters
								if(dynamicParameters != null){
									// The checksum is computed from the zip file that is actually
									// being sent.
									if(dynamicParameters.contains(MD5)){
										httpParameters.add(new BasicNameValuePair("md5", CryptUtil.md5(zippedFolder)));
									}
									if(dynamicParameters.contains(STUDY_NAME)){
										httpParameters.add(new BasicNameValuePair("studyName", trial.getStudy().getName()));
									}
									if(dynamicParameters.contains(SUBJECT_ID)){
										httpParameters.add(new BasicNameValuePair("subjectID", trial.getStudySubject().getPublicID()));
									}
									if(dynamicParameters.contains(TRIAL_DATE)){
										httpParameters.add(new BasicNameValuePair("trialDate", sdf.format(trial.getDate())));
									}
									if(dynamicParameters.contains(SITE_ID)){
										httpParameters.add(new BasicNameValuePair("siteID", sdf.format(trial.getStudySubject().getSite())));
									}
								}

								// The server's response body is returned as a string and compared
								// below.
								response = NetUtil.uploadFile(URL, zippedFolderPath, httpParameters, staticHeadersList);

								// Success needs an exact, case-sensitive match with "Success".
								// Setting the flag makes later runs skip this trial at the check
								// above.
								if ((response != null)
										&& (response.compareTo(RESPONSE_SUCCESS) == 0)) {
									uploaded++;
									trial.getDataUpload().setUploadedToHttpBackup(true);
								} else {
									// A null or empty response is reported as "No response" in the
									// error text.
									if (response == null || response.length() == 0) {
										response = "No response";
									}

									errorMessages
									.add("Failed to upload sensor data from "
											+ trial.getTestDefinition().getTestName()
											+ " trial started at "
											+ trial.getDate() + ".\n"
											+ "Reason: " + response);
								}
							} else {
								returnStatus.setMessage(uploaded
										+ " of " + nToUpload
										+ " files uploaded.\n\n"
										+ "Upload again to continue this process.");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The message is added only if the same text is not already in the
							// list, so repeated identical failures are reported once.
							if(!errorMessages.contains(e.getMessage())){
								errorMessages.add(e.getMessage());
							}
						} finally {

							int newWork = (int) Math.floor((totalWork / (double)nToUpload));
							this.monitor.worked(newWork);
						}
					}
				}
				
				// When fewer than nToUpload succeed, the result is a failure built from the
				// collected messages if there are errors or the status already failed; otherwise
				// it is a warning. For example, 2 of 4 uploaded with no errors gives the warning
				// "2 of 4 files uploaded."
				if (uploaded < nToUpload) {
					if (!errorMessages.isEmpty() || returnStatus.failure()) {
						String compositeMessage = "";
						for (String message : errorMessages) {
							compositeMessage += message + "\n";
						}
						returnStatus.setFailure(compositeMessage);
					} else {
						returnStatus.setWarning(uploaded + " of " + nToUpload
								+ " files uploaded.");
					}
				} else {
					returnStatus.setMessage("All files uploaded.");
				}
				// The list is stored in its toString form, which is "[]" when there are no errors.
				returnStatus.setReturnObject(errorMessages.toString());
			}
			this.monitor.subTask("Done");
			this.monitor.done();
        } finally{
        	//if the tempFolder was instantiated, make sure that it is deleted
    		if(tempFolder != null && tempFolder.exists()){
    			try {
					FileUtils.deleteDirectory(tempFolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    		
    	}

	}

}
