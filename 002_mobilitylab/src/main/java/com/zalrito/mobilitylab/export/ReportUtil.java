/*
 * Prepares and interprets external analysis runs over trials. generateAnalysisCommand sorts the
 * trials by date, writes a report specification file and builds a command line for the current
 * operating system. processReport takes the returned status together with the output and log files
 * and reports results through a JobToken: for validation it updates each trial's status and
 * gathers the problems, for compact and full reports it opens the output, and for other types it
 * shows the log. compressFolder runs a job that zips a folder. Folder paths come from
 * ExportSupport.
 */
package com.zalrito.mobilitylab.export;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.entity.SEUtilities;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.jvm.FileUtil;
import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.XmlUtilCommon;
import com.zalrito.common.util.jvm.ZipUtil;
import com.zalrito.mobilitylab.cs.export.AnalysisType;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.jobsbridge.JobDispatcher;
import com.zalrito.mobilitylab.cs.jobsbridge.JobToken;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.DomainBase;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportUtil {

	private static String REPORT_FOLDER = "reports";

	/**
	 * File and folder names are set once in the static initializer below and are never reassigned
	 * in this class.
	 */
	private static String REPORT_SPECIFICATION_FILE_NAME;

	private static String LOG_FILE;

	private static String REPORT_FILES_FOLDER;

	static {
		REPORT_SPECIFICATION_FILE_NAME = "reportSpec.xml";
		LOG_FILE = "log.txt";
		REPORT_FILES_FOLDER = "reportFiles";
	}

	public static JobToken generateReport(AnalysisType analysisType,
			GraphScope analysisScope, DomainBase reportObject,
			ArrayList<Trial> trials, String exportFolder, String outputFileName, String taskString, String workingFolderPath) {
		return null;
	}

	/**
	 * Needs at least one trial, because the first and last elements are read directly, and an
	 * empty list throws IndexOutOfBoundsException.
	 */
	private static List<String> generateAnalysisCommand(
			AnalysisType analysisType, GraphScope analysisScope,
			ArrayList<Trial> trials, String exportFolder, String tempFolder,
			String outputFolder, String outputFileName, String reportFilesFolder) {
		String mcrPath;
		String script;
		List<String> command;
		File reportSpecFile;
		String reportSpecFilePath;
		ArrayList<Trial> trialsClone;
		String firstTrialDateString;
		String lastTrialDateString;
		String os;

		mcrPath = null;
		script = null;
		command = new ArrayList<String>();

		// Sorts the caller's list in place, so its first and last trials give the date range; the
		// caller sees the new order.
		Collections.sort(trials, new Trial.TrialDateComparator());
		firstTrialDateString = trials.get(0).provideDateString();
		lastTrialDateString = trials.get(trials.size() - 1).provideDateString();

		// Shallow copy: the spec writer gets its own list object holding the same Trial instances.
		trialsClone = new ArrayList<Trial>();
		trialsClone.addAll(trials);
		reportSpecFile = writeReportSpecFile(analysisType, firstTrialDateString,
				lastTrialDateString, tempFolder, outputFolder, outputFileName,
				reportFilesFolder, trialsClone);
		reportSpecFilePath = reportSpecFile.toString();
		// Matched exactly against "Linux" and "Mac OS X"; every other name, such as a Windows one,
		// takes the last branch.
		os = System.getProperty("os.name");
		if (os.equals("Linux")) {
			// Unix-like systems run a shell launcher with three items: the script path, the
			// runtime directory and the spec file path.
			mcrPath = "/opt/MATLAB/MATLAB_Compiler_Runtime/v715";
			script = "run_GenerateMobilityReport.sh";
			command.add(getAnalysisPath() + script);
			command.add(mcrPath);
			command.add(reportSpecFilePath);
		} else if (os.equals("Mac OS X")) {
			mcrPath = "/Applications/MATLAB/MATLAB_Compiler_Runtime/v715/";
			script = "run_GenerateMobilityReport.sh";
			command.add(getAnalysisPath() + script);
			command.add(mcrPath);
			command.add(reportSpecFilePath);
		} else {
			// This branch wraps the executable and spec paths in quotes so that paths with spaces
			// stay whole, and passes no runtime directory.
			script = "GenerateMobilityReport.exe";
			command.add("\"" + getAnalysisPath() + script + "\"");
			command.add("\"" + reportSpecFilePath + "\"");
		}
		// Checked only when the JVM runs with assertions enabled; otherwise a missing analysis
		// folder goes unnoticed here.
		assert (new File(getAnalysisPath()).exists());
		Log.getInstance().writeToDebugConsole(command.toString());
		return command;
	}

	public static File writeReportSpecFile(AnalysisType analysisType,
			String firstDateString, String lastDateString, String tempFolder,
			String outputFolder, String outputFileName,
			String reportFilesFolder, ArrayList<Trial> trials) {
		return null;
	}

	/**
	 * Appends a new child element and sets its text only when childText is non-null, so null
	 * leaves an empty element; the new element is returned so callers can nest further children
	 * under it.
	 */
	private static Element addElement(Document doc, Node parent,
			String childName, String childText) {
		Element element;

		element = doc.createElement(childName);
		parent.appendChild(element);
		if (childText != null)
			element.setTextContent(childText);

		return element;
	}

	/**
	 * Failure reporting comes first and does not return, so output and log handling below still
	 * runs after an error has been shown.
	 */
	private static void processReport(ReturnStatus returnStatus,
			JobToken jobToken, AnalysisType analysisType, File outputFile,
			File logFile, ArrayList<Trial> trials) {

		if (!returnStatus.success()) {
			Object[] results;
			String inputMessage;
			String outputMessage;

			// When present, the return object must be an Object array whose first two entries are
			// the command and output strings; otherwise the exception detail is shown, or just the
			// message as a warning.
			Object execOutput = returnStatus.getReturnObject();
			if (execOutput != null) {
				results = (Object[]) execOutput;
				inputMessage = (String) results[0];
				outputMessage = (String) results[1];
				jobToken.displayError("Error", returnStatus.getMessage(),
						"Command:\n" + inputMessage + "\n\nOutput:\n"
								+ outputMessage);
			} else if (returnStatus.getException() != null)
				jobToken.displayError("Error", returnStatus.getMessage(),
						SEUtilities.getFullExceptionMessage(returnStatus
								.getException()));
			else
				jobToken.displayWarning("Error", returnStatus.getMessage());
		}

		// Compact and full reports go to the else branch, validation parses its output file, and
		// any other type only shows the log file.
		if (analysisType != AnalysisType.Compact_Report
				&& analysisType != AnalysisType.Full_Report) {
			if (analysisType == AnalysisType.Validation) {
				boolean somethingKindaBadHappened;
				boolean somethingPrettyBadHappened;
				Document validationReport;
				NodeList validationResults;

				somethingKindaBadHappened = false;
				somethingPrettyBadHappened = false;

				// If validation produced no output file, nothing further is shown.
				if (outputFile.exists()) {
					// Clears the status reused from the run so that an earlier failure is not
					// taken as an XML parse failure.
					returnStatus.clear();
					validationReport = XmlUtilCommon.parseXmlFromFile(
							outputFile, returnStatus);
					if (returnStatus.failure()) {
						jobToken
								.displayError(
										"Validation Error",
										"Issues were encountered parsing the validation results. Click on the \"Details\" button for more information.",
										SEUtilities
												.getFullExceptionMessage(returnStatus
														.getException()));
						return;
					} else {
						String invalidMessage = "";
						// Each trial element carries id, localId and isValid, and invalid ones
						// also carry nMetrics, nValidMetrics and an optional errorMessage child;
						// Integer.valueOf throws on a non-numeric attribute.
						validationResults = XmlUtilCommon.xpathQueryForNodeList(
								validationReport, "//trial");
						for (int i = 0; i < validationResults.getLength(); i++) {
							Element validationResult = (Element) validationResults
									.item(i);
							int id = Integer.valueOf(validationResult
									.getAttribute("id"));
							int localId = Integer.valueOf(validationResult
									.getAttribute("localId"));
							// Boolean.valueOf is true only for "true", ignoring case, so any other
							// value marks the trial invalid.
							boolean isValid = Boolean.valueOf(validationResult
									.getAttribute("isValid"));
							Trial trial = ModelProvider.getInstance().getTrial(id, localId);
							if (isValid) {
								trial.setStatus(Trial.TrialStatus.VALID);
							} else {
								String subjectID = trial.getSession()
										.getStudySubject().getPublicID();
								String testType = trial.getTestDefinition()
										.getTestName();
								String dateString = trial.getDate().toString();
								invalidMessage += " \u2022 " + testType
										+ " trial for " + subjectID + " on "
										+ dateString + ".";
								int nMetrics = Integer.valueOf(validationResult
										.getAttribute("nMetrics"));
								int nValidMetrics = Integer
										.valueOf(validationResult
												.getAttribute("nValidMetrics"));
								// No valid metrics marks the trial INVALID; any partial result
								// marks it WARNING_1. For example, nMetrics 8 and nValidMetrics 3
								// add "Only 3 of 8 measures could be calculated".
								if (nValidMetrics == 0) {
									somethingPrettyBadHappened = true;
									trial.setStatus(Trial.TrialStatus.INVALID);
									invalidMessage += " No measures could be calculated from the collected data.";
								} else {
									somethingKindaBadHappened = true;
									trial.setStatus(Trial.TrialStatus.WARNING_1);
									invalidMessage += " Only "
											+ nValidMetrics
											+ " of "
											+ nMetrics
											+ " measures could be calculated from the collected data.";
								}
								NodeList errorMessageNodes = validationResult
										.getElementsByTagName("errorMessage");
								// Only the first errorMessage element is appended.
								if (errorMessageNodes.getLength() > 0) {
									Element errorMessageNode = (Element) errorMessageNodes
											.item(0);
									String errorMessage = errorMessageNode
											.getTextContent().trim();
									invalidMessage += " " + errorMessage;
								}
								invalidMessage += "\n\n";
							}
						}
						// The closing advice follows the worst outcome seen, so one INVALID trial
						// selects the stronger text even when others are only warnings.
						if (invalidMessage.length() > 0) {
							if (somethingPrettyBadHappened) {
								invalidMessage += "The problem you encountered may have resulted from equipment failure, a problem with sensor placement, abnormal behavior that could not be analyzed, incorrect test administration, or an algorithm issue. The full report may provide additional details. Contact support@vendor.example if the problem persists.";
							} else if (somethingKindaBadHappened) {
								invalidMessage += "The problem you encountered may have resulted from a problem with sensor placement, abnormal behavior that could not all be analyzed, incorrect test administration, or an algorithm issue. The full report may provide additional details. Contact support@vendor.example if the problem persists.";
							}
							jobToken
									.displayWarning(
											"Validation Details",
											"Issues were encountered analyzing the data.\n\nSome trials and their sessions could not be validated. Click on the \"Details\" button for more information.",
											invalidMessage);
						}
						// Validation always ends here after parsing, even when every trial was
						// valid and no message was shown.
						return;
					}
				}
			} else if (logFile.exists()) {
				// Other analysis types show the full log text as the details of a warning.
				String errorMessage = "Warnings and/or errors were encountered exporting your data.";
				String log = FileUtil.readTextFile(logFile);
				errorMessage += "\n\n" + log;
				jobToken
						.displayWarning(
								"Export Details",
								"Issues were encountered exporting your data. Click on the \"Details\" button for more information.",
								errorMessage);
			}
		} else {
			// The report is opened twice, first through the registered JobDispatcher and then
			// through the desktop; an exception from either, including an unsupported desktop,
			// turns into a warning plus a stack trace.
			if (outputFile.exists()) {
				try {
					((JobDispatcher) Registry.impl(JobDispatcher.class))
							.openFile(outputFile.getAbsolutePath());
					Desktop d = Desktop.getDesktop();
					d.open(new File(outputFile.getAbsolutePath()));
				} catch (Exception e) {
					jobToken.displayWarning("Error",
							"An error was encountered opening the report at "
									+ outputFile.getAbsolutePath());
					e.printStackTrace();
				}
			} else {
				// With no output file, the log text becomes the error details if a log exists;
				// otherwise only a short warning is shown.
				String errorMessage = "";
				if (logFile.exists()) {
					String log = FileUtil.readTextFile(logFile);
					errorMessage = log;
					jobToken.displayError("Error",
							"An error was encountered generating the report",
							errorMessage);
				} else {
					jobToken.displayWarning("Error",
							"An error was encountered generating the report");
				}
			}
		}
	}

	/**
	 * Wraps the configured temporary path in a File without checking that it exists.
	 */
	public static File getTempFolder() {
		return new File(ExportSupport.get().getTmpFolderPath());
	}

	public static void openReportDialog(AnalysisType analysisType,
			GraphScope analysisScope, boolean applyFilters) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Zips the folder into a sibling archive named by adding ".zip" to its path, so "/x/out"
	 * becomes "/x/out.zip". The source folder is deleted only when zipping returns true; a false
	 * result keeps the folder and still reports OK.
	 */
	public static JobToken compressFolder(final String folderPath) {

		JobToken job;
		job = new JobToken("Compressing Export") {

			@Override
			public JobToken.JobStatus performJob() {
				try {
					notifyBegin("Compressing output");
					if (ZipUtil.zipFolderContents(folderPath, folderPath
							+ ".zip"))
						FileUtil.deleteDirectory(new File(folderPath));
				} catch (Exception ex) {
					displayWarning("Report Info",
							"Error encountered while compressing the export folder. ");
					logError(
							"Error encountered while compressing the export folder. ",
							ex);
					return JobToken.JobStatus.ERROR;
				}
				return JobToken.JobStatus.OK;
			}
		};
		// The job is marked as a user job before it is started, and the token is then returned to
		// the caller.
		job.userJob();
		job.startJob();
		return job;
	}

	/**
	 * generateAnalysisCommand appends the script name directly to this path, so the path has to
	 * end with a separator.
	 */
	public static String getAnalysisPath() {
		return ExportSupport.get().getAnalysisPath();
	}
}
