/*
 * Fills in missing metadata on a set of trials as a progress task. For each trial it checks write
 * permission and derives the confirmation and analysis statuses when they are unset. It then opens
 * the trial's HDF5 recording in the monitor data folder to read the timezone and duration,
 * computes the file's MD5, and derives the stop time from the start date and duration. Each of
 * these fields is written only when it is empty, so running the task again leaves values that are
 * already set alone. The monitor gets trials.size() + 1 units: one at the start and one per trial
 * in the finally block, so skipped or failed trials still advance it.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.hdf.util.ApdmHDFFile;
import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ExportSupport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;

import ncsa.hdf.object.h5.H5File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Update trial meta data in the database. This will get metadata from the
 * h5 recording data associated with the trial in the database.
 */
public class UpdateTrialMetadataProgress implements IRunnableWithProgress {
	IProgressMonitor monitor;
	Collection<Trial> trials;
	
	public UpdateTrialMetadataProgress(Collection<Trial> trials) {
		this.trials = trials;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		monitor.beginTask("Updating metadata on " + trials.size() + " trials",
				trials.size() + 1);
		monitor.worked(1);

		// Each return inside this lambda ends only the current trial, like continue. The outer
		// catch logs any exception, such as the NullPointerException from a trial with no data
		// upload, and moves on to the next trial.
		trials.stream()
			.forEach(
					trial -> {
						try {
							// ensure user has permission to update
							ObjectPermissions op = (ObjectPermissions) Reflections.at(Trial.class)
									.annotation(ObjectPermissions.class);
							// The write permission named by the Trial class's ObjectPermissions
							// annotation is checked against this particular trial. Without it the
							// trial is left untouched but still counted as worked.
							boolean hasPermission = PermissionsManager.get()
									.isPermitted(trial, op.write());
							if (!hasPermission) {
								Log.getInstance().logWarning(
										"User does not have permission to update trial: "
												+ trial.displayName());
								return;
							}

							// check if trial status is initialized
							if (trial.getConfirmationStatus() == null
									|| trial.getConfirmationStatus()
											.equals(Trial.TrialConfirmationStatus.UNSET)) {
								// The analysis status is derived from the older trial status only
								// on this first initialization. Null or an unlisted status maps to
								// NOT_ANALYZED, VALID to VALID, WARNING_1 or WARNING_2 to WARNING,
								// and INVALID to ERROR. A trial whose confirmation status is
								// already set keeps its analysis status.
								trial.setConfirmationStatus(Trial.TrialConfirmationStatus.KEEP);
								if (trial.getStatus() == null) {
									trial.setAnalysisStatus(Trial.TrialAnalysisStatus.NOT_ANALYZED);
								} else if (trial.getStatus().equals(
										Trial.TrialStatus.VALID)) {
									trial.setAnalysisStatus(Trial.TrialAnalysisStatus.VALID);
								} else if (trial.getStatus().equals(
										Trial.TrialStatus.WARNING_1)
										|| trial.getStatus().equals(
												Trial.TrialStatus.WARNING_2)) {
									trial.setAnalysisStatus(Trial.TrialAnalysisStatus.WARNING);
								} else if (trial.getStatus().equals(
										Trial.TrialStatus.INVALID)) {
									trial.setAnalysisStatus(Trial.TrialAnalysisStatus.ERROR);
								} else {
									trial.setAnalysisStatus(Trial.TrialAnalysisStatus.NOT_ANALYZED);
								}
							}

							// to initialize other fields (i.e. timezone, duration, md5) we need to find the corresponding file
							String dataFolderPath = ExportSupport.get().getMonitorDataFolderPath();
							// The file is looked up by the data upload's file name directly under
							// the monitor data folder. If it is absent, the file-based fields are
							// skipped, but the stop time below is still derived from any duration
							// already stored.
							String recordingDataFilePath = dataFolderPath + File.separator + trial.getDataUpload().getFileName();
							File recordingDataFile = new File(recordingDataFilePath);
							if (recordingDataFile.exists()) {
								// A file that exists but fails the recording-format check ends
								// this trial before the stop-time step.
								if (!ApdmHDFFile.isApdmHDFFile(recordingDataFile.getAbsolutePath())) {
									Log.getInstance().logError("Recording file not valid APDM h5 recording: " + recordingDataFile.getAbsolutePath());
									return; // continue to next file
								}
								
								// set timezone
								H5File h5file = null;
								// Timezone, duration and MD5 each sit in their own try block, so a
								// failure in one is logged and does not stop the others. The file
								// is opened read only, and only when the field is empty.
								try {
									if (CommonUtils.isNullOrEmpty(trial.getTimezone())) {
										Log.getInstance().logInfo("Updating trial timezone information: " + trial.displayName());
										h5file = HDFUtils.openFileReadOnly(recordingDataFile.getAbsolutePath()); // open read only
										String timezoneString = ApdmHDFUtils.getTimezone(h5file);
										if (CommonUtils.isNullOrEmpty(timezoneString)) {
											Log.getInstance().logWarning("APDM h5 recording does not have timezone set: " + recordingDataFile.getAbsolutePath());
										} else {
											trial.setTimezone(timezoneString);
										}
									}
								} catch (Exception ex) {
									Log.getInstance().logError("Could not read timezone from file: " + recordingDataFile.getAbsolutePath(), ex);
								} finally {
									if (h5file != null) {
										h5file.close();
									}
								}
								
								// set duration
								try {
									if (trial.getDuration() == null) {
										Log.getInstance().logInfo("Updating trial duration information: " + trial.displayName());
										h5file = HDFUtils.openFileReadOnly(recordingDataFile.getAbsolutePath()); // open read only
										Double duration = ApdmHDFUtils.getDuration(h5file);
										if (duration == null) {
											Log.getInstance().logWarning("Could not determine recording duration from file: " + recordingDataFile.getAbsolutePath());
										} else {
											trial.setDuration(duration);
										}
									}
								} catch (Exception ex) {
									Log.getInstance().logError("Could not read determine recording duration from file: " + recordingDataFile.getAbsolutePath(), ex);
								} finally {
									if (h5file != null) {
										h5file.close();
									}
								}
								
								// set md5
								try {
									if (CommonUtils.isNullOrEmpty(trial.getMd5())) {
										Log.getInstance().logInfo("Updating trial MD5 information: " + trial.displayName());
										String md5 = CryptUtil.md5(recordingDataFile);
										if (CommonUtils.isNullOrEmpty(md5)) {
											Log.getInstance().logWarning("Could not calculate md5 checksum from file: " + recordingDataFile.getAbsolutePath());
										} else {
											trial.setMd5(md5);
										}
									}
								} catch (Exception ex) {
									Log.getInstance().logError("Could not calculate md5 checksum from file: " + recordingDataFile.getAbsolutePath(), ex);
								}
							}
							
							// initialize stop time 
							if (trial.getDate() != null
									&& trial.getDuration() != null) {
								// Duration is in seconds and Date counts milliseconds, hence the
								// factor 1000. For example, a 30.5 s duration adds 30500 ms to the
								// start time. The sum is computed as a double and truncated by the
								// cast.
								Date stopTime = new Date(
										(long) (trial.getDate().getTime() + trial
												.getDuration() * 1000));
								trial.setStopTime(stopTime);
							}
						} catch (Exception e) {
							Log.getInstance().logError(e.getMessage(), e);
							return;
						} finally {
							monitor.worked(1);
						}
					});
	}
}
