/*
 * Renames each trial's recording file, and its matching analysis file, to a name built from a
 * format string, under a progress monitor with one unit per trial. The current paths come from the
 * trial's data upload and the ExportSupport folders, the new recording name comes from
 * RecordingFileNameUtil, and the new analysis name is derived from it. Problems are logged and the
 * loop moves on; nothing is reported back to the caller.
 */
package com.zalrito.mobilitylab.progress;

import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ExportSupport;
import com.zalrito.mobilitylab.util.RecordingFileNameUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RenameTrialRecordingProgress implements IRunnableWithProgress {

	String fileNameFormatString;
	List<Trial> trials;

	public RenameTrialRecordingProgress(List<Trial> trials, String fileNameFormatString) {
		this.fileNameFormatString = fileNameFormatString;
		this.trials = trials;
	}

	/**
	 * Single-trial form: wraps the trial in a new mutable list so run handles both forms the same
	 * way.
	 */
	public RenameTrialRecordingProgress(Trial trial, String fileNameFormatString) {
		trials = new ArrayList<>();
		this.trials.add(trial);
		this.fileNameFormatString = fileNameFormatString;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Renaming trial recording files", trials.size());
		for (Trial trial : trials) {
			// Deleted trials are skipped before the try, so monitor.worked is not called for them
			// and the bar can end below the total set above.
			if (trial.provideDeleted()) {
				continue;
			}
			// Cancellation is checked only between trials; a trial already being renamed finishes
			// first.
			if (monitor.isCanceled()) {
				return;
			}
			String newTaskString = "Reanaming " + trial.displayName();
			monitor.setTaskName(newTaskString);
			try {
				// These checks are inside the try, so skipped trials still count one unit in the
				// finally; a null file name would throw on isEmpty and be logged by the catch.
				if (trial.getDataUpload() == null) {
					LoggingUtil.logError("Trial to be renamed has null dataUpload. " + trial.displayName());
					continue;
				}
				if (trial.getDataUpload().getFileName().isEmpty()) {
					LoggingUtil.logError("Trial to be renamed has blank filename. " + trial.displayName());
					continue;
				}
				String recordingFileName = trial.getDataUpload().getFileName();
				String recordingFilePathName = ExportSupport.get().getMonitorDataFolderPath() + File.separator + recordingFileName;
				String analysisFileName = trial.provideAnalysisFileName();
				String analysisFilePathName = ExportSupport.get().getAnalysisOutputFolderPath() + File.separator + analysisFileName;
				String newRecordingFileName = RecordingFileNameUtil.getFileName(trial, fileNameFormatString);
				String newRecordingFilePathName = ExportSupport.get().getMonitorDataFolderPath() + File.separator + newRecordingFileName;
				// Drops the last three characters of the new recording name and appends
				// _Analysis.h5, so Walk_01.h5 becomes Walk_01 and then Walk_01_Analysis.h5.
				String newAnalysisFileName = newRecordingFileName.substring(0, newRecordingFileName.length() - 3) + "_Analysis.h5";
				String newAnalysisFilePathName = ExportSupport.get().getAnalysisOutputFolderPath() + File.separator + newAnalysisFileName;
				File recordingFile = new File(recordingFilePathName);
				File analysisFile = new File(analysisFilePathName);
				File newRecordingFile = new File(newRecordingFilePathName);
				File newAnalysisFile = new File(newAnalysisFilePathName);
				boolean success = true;
				// rename binary
				if (recordingFile.exists()) {
					// Identical old and new paths count as a failure, so the stored file name
					// stays as it is; the upload's file name changes only after renameTo succeeds.
					if (recordingFilePathName.equals(newRecordingFilePathName)) {
						LoggingUtil.logWarning("Could not rename " + recordingFilePathName + " --> " + newRecordingFilePathName + " Files are the same.");
						success = false;
					} else {
						success = recordingFile.renameTo(newRecordingFile);
						if (!success) {
							LoggingUtil.logError("Could not rename " + recordingFilePathName + " --> " + newRecordingFilePathName
									+ " Error encountered during rename operation.");
						}
					}
					if (success) {
						trial.getDataUpload().setFileName(newRecordingFileName);
					}
				} else {
					LoggingUtil.logWarning(
							"Could not rename " + recordingFilePathName + " --> " + newRecordingFilePathName + " Source file does not exists.");
				}
				// rename analysis file
				if (analysisFile.exists()) {
					if (analysisFilePathName.equals(newAnalysisFilePathName)) {
						LoggingUtil.logWarning("Could not rename " + analysisFilePathName + " --> " + newAnalysisFilePathName + " Files are the same.");
					} else {
						success = analysisFile.renameTo(newAnalysisFile);
						if (!success) {
							LoggingUtil.logError("Could not rename " + analysisFilePathName + " --> " + newAnalysisFilePathName);
						}
					}
				}
			} catch (Exception e) {
				LoggingUtil.logError("Error encountered while " + newTaskString.toLowerCase(), e);
			} finally {
				monitor.worked(1);
			}
		}
	}
}
