/*
 * Starts a user background job that walks a collection of trials and fills in fields they lack.
 * For each trial it checks write permission, registers the trial and its data upload with the
 * TransformManager, defaults confirmation, analysis status and recording type, then reads timezone
 * and duration from the trial's APDM HDF5 recording under dataFolderPath, computes an MD5 of that
 * file, and finally sets a stop time from date and duration. Progress is reported through
 * notifyBegin and subTask on the token. Failures reading the file are logged per field and
 * skipped, while any other exception ends the job with ERROR.
 */
package com.zalrito.mobilitylab.migrate;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.hdf.util.ApdmHDFFile;
import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.jobsbridge.JobToken;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import ncsa.hdf.object.h5.H5File;

public class UpdateTrialsJob
{
	/**
	 * Returns the token after starting the job; the trials are processed inside performJob.
	 */
	public static JobToken updateTrials(final Collection<Trial> trials,
	        final String dataFolderPath)
	{
		String taskString = "Updating Trials";
		JobToken job = new JobToken(taskString)
		{
			@Override
			public JobStatus performJob()
			{
				notifyBegin("Updating Trials", trials.size());
				for (Trial trial : trials)
				{
					String newTaskString = "Processing trial "
					        + trial.displayName();
					subTask(newTaskString);
					try
					{
						// Write permission comes from the ObjectPermissions annotation on Trial;
						// trials the current user may not write are logged and skipped, not
						// treated as errors.
						ObjectPermissions op = Reflections.at(Trial.class)
						        .annotation(ObjectPermissions.class);
						boolean hasPermission = PermissionsManager.get()
						        .isPermitted(trial, op.write());
						if (!hasPermission)
						{
							Log.getInstance()
							        .logWarning(
							                "User does not have permission to update trial: "
							                        + trial.displayName());
							continue;
						}
						// Both objects are registered before any setter below runs on the trial.
						TransformManager.get()
						        .registerDomainObject(trial.getDataUpload());
						TransformManager.get().registerDomainObject(trial);
						// Only trials with no confirmation yet are defaulted: confirmation becomes
						// KEEP and analysis status is mapped from the old status, VALID to VALID,
						// WARNING_1 or WARNING_2 to WARNING, INVALID to ERROR, and null or
						// anything else to NOT_ANALYZED. Trials already confirmed keep their
						// analysis status.
						if (trial.getConfirmationStatus() == null
						        || trial.getConfirmationStatus()
						                .equals(Trial.TrialConfirmationStatus.UNSET))
						{
							trial.setConfirmationStatus(
							        Trial.TrialConfirmationStatus.KEEP);
							if (trial.getStatus() == null)
							{
								trial.setAnalysisStatus(
								        Trial.TrialAnalysisStatus.NOT_ANALYZED);
							}
							else if (trial.getStatus()
							        .equals(Trial.TrialStatus.VALID))
							{
								trial.setAnalysisStatus(
								        Trial.TrialAnalysisStatus.VALID);
							}
							else if (trial.getStatus()
							        .equals(Trial.TrialStatus.WARNING_1)
							        || trial.getStatus()
							                .equals(Trial.TrialStatus.WARNING_2))
							{
								trial.setAnalysisStatus(
								        Trial.TrialAnalysisStatus.WARNING);
							}
							else if (trial.getStatus()
							        .equals(Trial.TrialStatus.INVALID))
							{
								trial.setAnalysisStatus(
								        Trial.TrialAnalysisStatus.ERROR);
							}
							else
							{
								trial.setAnalysisStatus(
								        Trial.TrialAnalysisStatus.NOT_ANALYZED);
							}
						}
						if (trial.getRecordingType() == null)
						{
							trial.setRecordingType(
							        Trial.TrialRecordingType.CLINIC);
						}
						// Without a file name there is nothing to read; the trial keeps the
						// defaults set above but is skipped before the stop time step, so its stop
						// time stays unset.
						if (trial.getDataUpload() == null
						        || trial.getDataUpload().getFileName() == null
						        || trial.getDataUpload().getFileName()
						                .isEmpty())
						{
							Log.getInstance()
							        .logError("Recording file empty for trial: "
							                + trial.displayName());
							continue;
						}
						// If this file does not exist, the file-derived fields are left alone
						// without a log entry, but the stop time is still computed from values
						// already on the trial.
						String recordingDataFilePath = dataFolderPath
						        + File.separator
						        + trial.getDataUpload().getFileName();
						File recordingDataFile = new File(
						        recordingDataFilePath);
						if (recordingDataFile.exists())
						{
							// A file that fails the APDM check is logged and contributes no
							// timezone, duration or checksum.
							if (!ApdmHDFFile.isApdmHDFFile(
							        recordingDataFile.getAbsolutePath()))
							{
								Log.getInstance()
								        .logError(
								                "Recording file not valid APDM h5 recording: "
								                        + recordingDataFile
								                                .getAbsolutePath());								                                
							}
							else
							{
								// Timezone, duration and checksum each run in their own try, so a
								// failure reading one still lets the others run; each step opens
								// the file only when its field is missing.
								H5File h5file = null;
								try
								{
									if (CommonUtils.isNullOrEmpty(
									        trial.getTimezone()))
									{
										Log.getInstance()
										        .logInfo(
										                "Updating trial timezone information: "
										                        + trial.displayName());
										h5file = HDFUtils.openFileReadOnly(
										        recordingDataFile
										                .getAbsolutePath());
										String timezoneString = ApdmHDFUtils
										        .getTimezone(h5file);
										if (CommonUtils
										        .isNullOrEmpty(timezoneString))
										{
											Log.getInstance()
											        .logWarning(
											                "APDM h5 recording does not have timezone set: "
											                        + recordingDataFile
											                                .getAbsolutePath());
										}
										else
										{
											trial.setTimezone(timezoneString);
										}
									}
								}
								catch (Exception ex)
								{
									Log.getInstance()
									        .logError("Could not read timezone from file: "
									                + recordingDataFile
									                        .getAbsolutePath(),
									                ex);
								}
								finally
								{
									if (h5file != null)
									{
										// Closing in finally releases the read-only handle even
										// when reading throws.
										h5file.close();
									}
								}
								try
								{
									if (trial.getDuration() == null)
									{
										Log.getInstance()
										        .logInfo(
										                "Updating trial duration information: "
										                        + trial.displayName());
										h5file = HDFUtils.openFileReadOnly(
										        recordingDataFile
										                .getAbsolutePath());
										Double duration = ApdmHDFUtils
										        .getDuration(h5file);
										if (duration == null)
										{
											Log.getInstance()
											        .logWarning(
											                "Could not determine recording duration from file: "
											                        + recordingDataFile
											                                .getAbsolutePath());
										}
										else
										{
											TransformManager.get()
											        .registerDomainObject(
											                trial);
											trial.setDuration(duration);
										}
									}
								}
								catch (Exception ex)
								{
									Log.getInstance()
									        .logError("Could not read determine recording duration from file: "
									                + recordingDataFile
									                        .getAbsolutePath(),
									                ex);
								}
								finally
								{
									if (h5file != null)
									{
										h5file.close();
									}
								}
								try
								{
									if (CommonUtils
									        .isNullOrEmpty(trial.getMd5()))
									{
										Log.getInstance()
										        .logInfo(
										                "Updating trial MD5 information: "
										                        + trial.displayName());										                        
										// Computed only when the trial has no checksum yet, so an
										// existing value is never recomputed.
										String md5 = CryptUtil.md5(
										        recordingDataFile);
										if (CommonUtils.isNullOrEmpty(md5))
										{
											Log.getInstance()
											        .logWarning(
											                "Could not calculate md5 checksum from file: "
											                        + recordingDataFile
											                                .getAbsolutePath());
										}
										else
										{
											trial.setMd5(md5);
										}
									}
								}
								catch (Exception ex)
								{
									Log.getInstance()
									        .logError(
									                "Could not calculate md5 checksum from file: "
									                        + recordingDataFile
									                                .getAbsolutePath(),
									                ex);
								}
							}
						}						
						// Stop time is the start date plus the duration in seconds, e.g. a
						// duration of 12.5 adds 12500 ms; the cast to long drops any fractional
						// millisecond.
						if (trial.getDate() != null
						        && trial.getDuration() != null)
						{
							Date stopTime = new Date(
							        (long) (trial.getDate().getTime() + trial
							                .getDuration().doubleValue() * 1000));
							trial.setStopTime(stopTime);
						}
					}
					catch (Exception e)
					{
						// Any unexpected exception aborts the whole job, so the remaining trials
						// are not processed, while changes already made to earlier trials are not
						// undone here.
						Log.getInstance().logError(e.getMessage(), e);
						return JobToken.JobStatus.ERROR;
					}
				}
				return JobToken.JobStatus.OK;
			}
		};
		// The job is marked as a user job before it is started.
		job.userJob();
		job.startJob();
		return job;
	}
}
