/*
 * Walks a collection of trials and fills in metadata that is missing from each one, reporting
 * progress through an Eclipse progress monitor. For each trial it first checks write permission
 * using the ObjectPermissions annotation on Trial, and skips the trial if permission is denied. It
 * then derives a confirmation and analysis status when none is set. If the trial's recording
 * exists in the monitor data folder and is an APDM HDF file, it reads any missing timezone and
 * duration from that file and computes any missing MD5. The method only sets fields on the given
 * trial objects; failures are logged and never stop the loop.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.Reflections;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.hdf.ApdmHDFFile;
import com.zalrito.common.util.hdf.ApdmHDFUtils;
import com.zalrito.common.util.hdf.HDFUtils;
import com.zalrito.common.util.jvm.CryptUtil;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialAnalysisStatus;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialConfirmationStatus;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialStatus;
import com.zalrito.mobilitylab.export.ExportSupport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import ncsa.hdf.object.h5.H5File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class UpdateDatabaseProgress implements IRunnableWithProgress {
	
	/**
	 * Trials to process, supplied by the constructor and iterated once per run call.
	 */
	Collection<Trial> trials;
	/**
	 * Set on each run call so the monitor passed in is the one that receives progress updates.
	 */
	IProgressMonitor monitor;
	
	public UpdateDatabaseProgress(Collection<Trial> trials) {
		this.trials = trials;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException {
		this.monitor = monitor;
		
		// Total work is the trial count plus one, so the single unit below shows immediate
		// progress. For example, 4 trials give 5 units, and 5 are reported once every trial has
		// finished.
		monitor.beginTask("Updating metadata on " + this.trials.size() + " trials", this.trials.size()+1);
		monitor.worked(1);
		
		this.trials
			.stream()
			.forEach(trial -> {
				try {
					// The write permission rule comes from Trial's class annotation and is the
					// same for every trial, but it is looked up again on each iteration.
					ObjectPermissions op = Reflections.classLookup().getAnnotationForClass(Trial.class, ObjectPermissions.class);
					
					boolean hasPermission = PermissionsManager.get().isPermissible(trial, op.write());
					if(!hasPermission) {
						Log.getInstance().logWarning("User does not have permission to update trial: " + trial.displayName());
						// Returning from the lambda skips only this trial; the finally block still
						// reports its unit of work.
						return;
					}
					
					// A null confirmation status is treated the same as UNSET, so both are
					// defaulted to KEEP.
					boolean isUnset = trial.getConfirmationStatus() == null || trial.getConfirmationStatus().equals(TrialConfirmationStatus.UNSET);
					if(isUnset) {
						trial.setConfirmationStatus(TrialConfirmationStatus.KEEP);
						// Maps the trial status to an analysis status: VALID to VALID, either
						// warning to WARNING, INVALID to ERROR, and any other value to
						// NOT_ANALYZED.
						if(trial.getStatus().equals(TrialStatus.VALID)) {
							trial.setAnalysisStatus(TrialAnalysisStatus.VALID);
						} else if(trial.getStatus().equals(TrialStatus.WARNING_1) || 
								  trial.getStatus().equals(TrialStatus.WARNING_2)) {
							trial.setAnalysisStatus(TrialAnalysisStatus.WARNING);
						} else if(trial.getStatus().equals(TrialStatus.INVALID)) {
							trial.setAnalysisStatus(TrialAnalysisStatus.ERROR);
						} else {
							trial.setAnalysisStatus(TrialAnalysisStatus.NOT_ANALYZED);
						}
					}
					
					// The recording file is located by joining the monitor data folder with the
					// upload's file name; if it is absent, the metadata steps below are skipped.
					String dataFolderPath = ExportSupport.get().getMonitorDataFolderPath();
					String recordingDataFilePath = dataFolderPath+File.separator+trial.getDataUpload().getFileName();
					File recordingDataFile = new File(recordingDataFilePath);
					if(!recordingDataFile.exists()) {
						return;
					}
					
					if(ApdmHDFFile.isApdmHDFFile(recordingDataFile.getAbsolutePath())) {
						// One handle is shared by the timezone and duration steps; each step's
						// finally closes it if it has been opened.
						H5File h5file = null;
						try {
							// The file is only opened when the trial has no timezone yet, so
							// trials that already have one cost no HDF read.
							boolean isTimezoneSet = !CommonUtils.isNullOrEmpty(trial.getTimezone());
							if(!isTimezoneSet) {
								Log.getInstance().logInfo("Updating trial timezone information: " + trial.displayName());
								h5file = HDFUtils.openFileReadOnly(recordingDataFile.getAbsolutePath());
								String timezoneString = ApdmHDFUtils.getTimezone(h5file);
								if(CommonUtils.isNullOrEmpty(timezoneString)) {
									Log.getInstance().logWarning("APDM h5 recording does not have timezone set: " + recordingDataFile.getAbsolutePath());
								}
								else {
									trial.setTimezone(timezoneString);
								}
							}
						}
						catch(Exception ex) {
							Log.getInstance().logError("Could not read timezone from file: " + recordingDataFile.getAbsolutePath(), ex);
						}
						finally {
							if(h5file != null) {
								h5file.close();
							}
						}
						
						try {
							// Duration is treated as set whenever it is non-null, so a stored zero
							// is kept as it is.
							boolean isDurationSet = trial.getDuration() != null;
							if(!isDurationSet) {
								Log.getInstance().logInfo("Updating trial duration information: " + trial.displayName());
								h5file = HDFUtils.openFileReadOnly(recordingDataFile.getAbsolutePath());
								Double duration = ApdmHDFUtils.getDuration(h5file);
								if(duration == null) {
									Log.getInstance().logWarning("Could not determine recording duration from file: " + recordingDataFile.getAbsolutePath());
								}
								else {
									trial.setDuration(duration);
								}
							}
						}
						catch(Exception ex) {
							Log.getInstance().logError("Could not read determine recording duration from file: " + recordingDataFile.getAbsolutePath(), ex);
						}
						finally {
							if(h5file != null) {
								h5file.close();
							}
						}
						
						try {
							// MD5 is computed over the whole file and only when missing; an empty
							// result or an exception ends processing of this trial.
							boolean isMd5Set = !CommonUtils.isNullOrEmpty(trial.getMd5());
							if(!isMd5Set) {
								Log.getInstance().logInfo("Updating trial MD5 information: " + trial.displayName());
								String md5 = CryptUtil.md5(recordingDataFile);
								if(CommonUtils.isNullOrEmpty(md5)) {
									Log.getInstance().logWarning("Could not calculate md5 checksum from file: " + recordingDataFile.getAbsolutePath());
									return;
								}
								trial.setMd5(md5);
							}
						}
						catch(Exception ex) {
							Log.getInstance().logError("Could not calculate md5 checksum from file: " + recordingDataFile.getAbsolutePath(), ex);
							return;
						}
					}
					else {
						Log.getInstance().logError("Recording file not valid APDM h5 recording: " + recordingDataFile.getAbsolutePath());
					}
				} catch(Exception e) {
					Log.getInstance().logError(e.getMessage(),e);
				} finally {
					// Runs once per trial whatever the outcome, so the monitor reaches its total
					// after the loop.
					monitor.worked(1);
				}
			});
	}

}
