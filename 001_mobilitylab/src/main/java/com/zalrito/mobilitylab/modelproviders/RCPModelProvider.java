/*
 * Provides the client's model provider, adding local file handling to the shared trial model.
 * register installs a new instance as the global provider and then starts the client module; cast
 * expects that instance. Deleting a trial first renames its recorded HDF file with a .deleted
 * suffix under the working data directory, then lets the superclass delete the trial.
 * setTrialStatus records recording times, notes and upload details, reading duration and timezone
 * from the HDF file, or clears them when the trial is not recorded. UI views register themselves
 * here so other code can reach them.
 */
package com.zalrito.mobilitylab.modelproviders;

import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpClient;
import com.zalrito.mobilitylab.views.PrintView;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.h5.H5File;

public class RCPModelProvider extends ModelProvider {
	private ViewBase view;

	private PrintView printView;

	/**
	 * Throws ClassCastException if the registered instance is not of this class.
	 */
	public static RCPModelProvider cast() {
		return (RCPModelProvider) getInstance();
	}

	public static synchronized void register() {
		ModelProvider.registerInstance(new RCPModelProvider());
		new MobilityLabRcpClient().onModuleLoad();
	}

	/**
	 * Renames the selected trial's HDF file (if recorded) before deleting the
	 * trial.
	 * 
	 */
	@Override
	public void deleteSelectedTrial() {
		// With no selection there is nothing to delete, so the call returns without reaching the
		// superclass.
		if (state.getSelectedTrial() == null) {
			return;
		}
		deleteTrialHDFFile(state.getSelectedTrial());
		super.deleteSelectedTrial();
	}

	public void deleteTrial(Long id, Long localId) {
		Trial trial = getTrial(id, localId);
		deleteTrialHDFFile(trial);
		super.deleteTrial(trial);
	}

	/**
	 * Renames the file instead of removing it; for example, trial1.h5 becomes trial1.h5.deleted in
	 * the same folder. Unrecorded trials and trials with an empty file name are skipped.
	 */
	void deleteTrialHDFFile(Trial trial) {
		if (trial.recorded() && !trial.getFileName().isEmpty()) {
			String hdfFile = WorkspaceUtil.getWorkingDataDirectoryAsFile()
					.getPath()
					+ File.separator
					+ getMonitorDataFolder()
					+ File.separator
					+ trial.getFileName();
			File file = new File(hdfFile);
			FileUtil.renameFile(file, file.getName() + ".deleted", true);
		}
	}

	public List<Trial> getAllTrials() {
		// Flattens studies to subjects, subjects to sessions and sessions to trials, keeping each
		// collection's iteration order.
		return getStudies().stream().map(s -> s.getStudySubjects())
				.flatMap(Collection<StudySubject>::stream)
				.map(ss -> ss.getSessions()).flatMap(Collection<Session>::stream)
				.map(sess -> sess.getTrials())
				.flatMap(Collection<Trial>::stream).collect(Collectors.toList());
	}

	public List<MetricDefinition> getMetricDefinitions(String name)
			throws Exception {
		return MetricDefinitionsUtil.getMetricDefinitionsByTestName(name);
	}

	public PrintView getPrintView() {
		return printView;
	}

	public String getTimezoneLocale() {
		return TimeZone.getDefault().getID();
	}

	public ViewBase getView() {
		return view;
	}

	@Override
	protected void init() {
		super.init();
	}

	public void registerPrintView(PrintView printView) {
		this.printView = printView;
	}

	public void registerView(ViewBase view) {
		this.view = view;
	}

	@Override
	public void setTrialStatus(final Trial trial, Trial.TrialConfirmationStatus trialStatus,
			Date recordStartDate, Date recordStopDate, File file, String notes) {
		// A null status means keep the trial's current one. If that is also null, the clearing
		// branch below runs.
		if (trialStatus == null) {
			trialStatus = trial.getConfirmationStatus();
		}
		trial.setConfirmationStatus(trialStatus);
		if (trialStatus != null
				&& trialStatus != Trial.TrialConfirmationStatus.NOT_RECORDED) {
			trial.setDate(recordStartDate);
			trial.setStopTime(recordStopDate);
			if (notes != null) {
				trial.setNotes(notes);
			}
			// A missing upload record is created first so the file details below have somewhere to
			// go.
			DataUpload dataUpload = trial.getDataUpload();
			if (dataUpload == null) {
				dataUpload = new DataUpload();
				trial.setDataUpload(dataUpload);
			}
			// Metadata is read only when the file name changes, so passing the same file again
			// neither rehashes nor rereads it.
			if (file != null
					&& !file.getName().equals(
							trial.getDataUpload().getFileName())) {
				trial.getDataUpload().setFileName(file.getName());
				if (file.exists()) {
					// The hash and name are set before the HDF read, so they stay updated even if
					// reading duration or timezone fails.
					trial.getDataUpload().setMd5(CryptUtil.md5(file));
					H5File h5file = null;
					try {
						h5file = HDFUtils.openFileReadOnly(file
								.getAbsolutePath());
						Double duration = ApdmHDFUtils.getDuration(h5file);
						// A missing duration keeps whatever duration the trial already had.
						if (duration == null) {
							Log.getInstance().logWarning(
									"Could not determine recording duration from file: "
											+ file.getAbsolutePath());
						} else {
							trial.setDuration(duration);
						}
						String timezone = ApdmHDFUtils.getTimezone(h5file);
						if (CommonUtils.isNullOrEmpty(timezone)) {
							Log.getInstance().logWarning(
									"Could not determine timezone from file: "
											+ file.getAbsolutePath()
											+ " Defaulting to local timezone.");
							TimeZone tz = TimeZone.getDefault();
							trial.setTimezone(tz.getID());
						} else {
							trial.setTimezone(timezone);
						}
					} catch (Exception ex) {
						// Read failures are logged, not thrown, so the status change still
						// completes.
						Log.getInstance()
								.logError(
										"Could not read determine recording duration and/or timezone from file: "
												+ file.getAbsolutePath(), ex);
					} finally {
						if (h5file != null) {
							try {
								h5file.close();
							} catch (HDF5Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} else {
			// For a trial that is not recorded, the upload flag and hash are reset and the
			// recording fields cleared. Notes and timezone are set to empty strings, not null.
			if (trial.getDataUpload() != null) {
				trial.getDataUpload().setUploaded(false);
				trial.getDataUpload().setUploadDate(null);
				trial.getDataUpload().setMd5("");
			}
			trial.setDuration(null);
			trial.setNotes("");
			trial.setTimezone("");
			trial.setDate(null);
			trial.setStopTime(null);
		}
	}
}
