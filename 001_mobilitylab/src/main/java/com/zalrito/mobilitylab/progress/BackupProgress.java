/*
 * Writes a workspace backup into a chosen folder: one XML metadata file for all studies plus
 * copies of the raw data files of recorded trials. Trials are collected across studies, and every
 * study is serialised without de-identification under a MobilityLabExport root. The document is
 * saved as Metadata.<timestamp>.xml unless a LooseContext override name is set. Raw files are
 * copied from the workspace monitor data folder into a rawData subfolder; files already there are
 * skipped and missing sources are counted. The result goes into the shared ReturnStatus, and the
 * count of recorded trials becomes its return object unless run returns early.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.export.ModelXMLUtils;
import com.zalrito.motionstudio.util.Console;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BackupProgress implements IRunnableWithProgress {
	/**
	 * LooseContext key built from the fully qualified class name; when it holds a string, that
	 * string replaces the timestamped name and ".xml" is still appended.
	 */
	public static final String CONTEXT_OVERRIDE_EXPORT_FILENAME = BackupProgress.class.getName()
			+ ".CONTEXT_OVERRIDE_EXPORT_FILENAME";

	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	File destinationArchiveFolder;
	SimpleDateFormat sdf;

	public BackupProgress(ReturnStatus returnStatus, File destinationAchiveFolder) {
		// The fixed pattern and the US locale make names such as
		// "Metadata.<yyyyMMdd>-<HHmmss>.xml" independent of the default locale.
		sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		this.returnStatus = returnStatus;
		this.destinationArchiveFolder = destinationAchiveFolder;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		// Returns without writing to returnStatus or setting its return object.
		if (!destinationArchiveFolder.isDirectory()) {
			LoggingUtil.logError("Output directory for export not a folder: " + destinationArchiveFolder);
			return;
		}
		int nCompleteTrials = 0;
		int nExportedRawDataFiles = 0;
		try {
			String destPath = destinationArchiveFolder.getAbsolutePath();
			try {
				List<Study> studies = ModelProvider.getInstance().getStudies();
				List<Trial> completeTrials = new ArrayList<>();
				List<Trial> allTrials = new ArrayList<>();
				for (Study study : studies) {
					allTrials.addAll(study.provideTrials());
					completeTrials.addAll(study.provideRecordedTrials());
				}
				int nCompletedTrials = completeTrials.size();
				int nTrials = allTrials.size();
				// One unit for the metadata and one per recorded trial; for five recorded trials
				// that is six units. Trials that are skipped or missing report no work.
				int totalWork = nCompletedTrials + 1;
				monitor.beginTask("Backing Up Your Workspace", totalWork);
				monitor.subTask("Backing up study metadata");
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				// root elements
				Document doc = docBuilder.newDocument();
				Element root = doc.createElement("MobilityLabExport");
				doc.appendChild(root);
				ExportContentDefinition.ExportOptions exportOptions = new ExportContentDefinition.ExportOptions();
				// Identifying data is kept in the backup.
				exportOptions.setDeIdentify(false);
				for (Study study : studies) {
					ModelXMLUtils.studyToXML(study, doc, root, null, exportOptions);
				}
				monitor.worked(1);
				String fileName = "Metadata." + sdf.format(new Date());
				if (LooseContext.getString(CONTEXT_OVERRIDE_EXPORT_FILENAME) != null) {
					fileName = LooseContext.getString(CONTEXT_OVERRIDE_EXPORT_FILENAME);
				}
				XmlUtilCommon.persistXMLToDirectory(destPath + File.separator + fileName + ".xml", doc);
				// Set only after the XML is saved, so if saving throws, the return object stays 0.
				nCompleteTrials = completeTrials.size();
				if (!completeTrials.isEmpty()) {
					monitor.subTask("Backing up raw data files");
					String monitorDataFolder = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
							+ ModelProvider.MONITOR_DATA_FOLDER;
					File rawDataOutputFolder = new File(destinationArchiveFolder.getPath() + File.separator + "rawData");
					rawDataOutputFolder.mkdirs();
					// If the folder could not be created, this throws AssertionError, which is an
					// Error, so none of the catch blocks below handles it.
					Assert.assertTrue(rawDataOutputFolder.exists());
					int missingRawDataFiles = 0;
					for (Trial trial : completeTrials) {
						String rawDataFileName = trial.getFileName();
						String rawDataFilePathName = monitorDataFolder + File.separator + rawDataFileName;
						String destFilePath = rawDataOutputFolder.getAbsolutePath() + File.separator + rawDataFileName;
						File destinationFile = new File(destFilePath);
						// An existing destination file is neither copied, counted as exported nor
						// reported as work.
						if (destinationFile.exists()) {
							continue;
						}
						File rawDataFile = new File(rawDataFilePathName);
						if (!rawDataFile.exists()) {
							Console.writeToLogConsole(
									"Could not find file for backup. Study:" + monitorDataFolder + File.separator
											+ rawDataFileName);
							missingRawDataFiles++;
							continue;
						}
						// Checked only for files that need copying; on cancel the status is set to
						// success with the copy count, and run returns before monitor.done and
						// before the return object is set.
						if (monitor.isCanceled()) {
							returnStatus.setSuccess("Import cancelled while copying raw data. "
									+ nExportedRawDataFiles + " of " + nCompleteTrials + " raw data files copied");
							return;
						}
						monitor.subTask("Copying file " + rawDataFileName);
						try {
							boolean useChecksum = false;
							boolean overwriteIfExists = false;
							FileUtil.copyFile(rawDataFile, destinationFile, useChecksum, overwriteIfExists);
							nExportedRawDataFiles++;
						} catch (IOException e) {
							LoggingUtil.logError("Error encountered copying raw data files", e);
						}
						monitor.worked(1);
					}
					// Only missing sources cause a warning; copy errors leave the success message.
					// The success text counts all trials, not just recorded ones.
					if (missingRawDataFiles > 0) {
						returnStatus.setWarning(missingRawDataFiles + " raw data files of " + completeTrials.size()
								+ " did not exist in the local workspace or the export directory");
					} else {
						returnStatus.setSuccess(nTrials + " trials exported");
					}
				} else {
					returnStatus.setSuccess(nTrials + " trials exported");
				}
			} catch (IOException e) {
				LoggingUtil.logError("Error encountered backing up your workspace", e);
				returnStatus.setFailure("Error encountered backing up your workspace", e);
			} catch (ParserConfigurationException e) {
				LoggingUtil.logError("Error encountered exporting XML data", e);
				returnStatus.setFailure("Error encountered backing up your workspace", e);
			}
			monitor.done();
		} catch (Exception e) {
			LoggingUtil.logError("Error encountered backing up workspace", e);
			returnStatus.setFailure(e.getLocalizedMessage(), e);
		}
		returnStatus.setReturnObject(Integer.valueOf(nCompleteTrials));
	}
}
