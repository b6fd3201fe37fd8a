/*
 * Runs report, validation and export work over trials chosen in the UI, and shows the results to
 * the user. openReportDialog is the usual entry point. It opens the option dialogs and collects
 * the trials for the chosen scope. It drops trials that have no raw data, are excluded or fail the
 * filters. It then splits them by whether their test name is in TestTypesUtil's list and queues
 * background Jobs. For the other trials, generateReport writes an XML spec with
 * writeReportSpecFile, runs an external program on it and hands the result to processReport on the
 * display thread. A watcher thread waits for every Job, then may compress the export folder;
 * options come from MobilityLabPropertyManager.
 */
package com.zalrito.mobilitylab.util;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.common.util.jvm.RunUtil;
import com.zalrito.common.util.jvm.StringUtil;
import com.zalrito.common.util.jvm.ZipUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.DomainBase;
import com.zalrito.mobilitylab.cs.persistent.DomainBaseVersionable;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.dialogs.ExportDialogV1;
import com.zalrito.mobilitylab.dialogs.ReportDialog;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.properties.UserOptionsPropertyManager;
import com.zalrito.motionstudio.util.Console;
import com.zalrito.motionstudio.util.FileUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.motionstudio.util.XmlUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for generating full, compact and validation reports and for
 * exporting data. Reports are generated in the reports directory of the
 * workspace and exports are generated in the export folder chosen by the user
 * (remembered in the MobilityLab properties).
 */
public class ReportUtil {

    /**
     * Picks which selected model object supplies the trials in openReportDialog; its name also
     * appears in output file names and task titles.
     */
    public enum AnalysisScope {
        Study, Subject, Session, Trial
    };

    /**
     * Chooses the output location and extension in generateReport, the flags written by
     * writeReportSpecFile and the result handling in processReport; Backup has no branch of its
     * own in those methods and goes down the export branch.
     */
    public enum AnalysisType {
        Compact_Report, Full_Report, Validation, Export, Backup
    };

    /**
     * Subfolder of the working data directory that receives generated PDF reports.
     */
    private static String REPORT_FOLDER = "reports";
    /**
     * Output folder named in the spec for validation runs, although the validation XML itself is
     * read back from the temp folder.
     */
    private static String ANALYSIS_FOLDER = "analysis";
    /**
     * Each generateReport call creates a timestamped subfolder under this name for the spec, the
     * log and validation output.
     */
    private static String TEMP_FOLDER = "temp";
    /**
     * Written into the per-run temp folder; its path is the argument passed to the external
     * analysis program.
     */
    private static String REPORT_SPECIFICATION_FILE_NAME = "reportSpec.xml";
    /**
     * Looked for in the per-run temp folder; processReport shows its text when a report is missing
     * or an export had issues.
     */
    private static String LOG_FILE = "log.txt";
    private static String REPORT_FILES_FOLDER = "reportFiles";
    /**
     * Used only by filterTrials for the local-data check; other paths in this class use
     * ModelProvider.MONITOR_DATA_FOLDER.
     */
    private static String MONITOR_DATA_FOLDER = "monitorData";

    /**
     * Ends with a separator so script and folder names can be appended directly, as in
     * analysisPath + script.
     */
    public static String analysisPath = Activator.getInstallDirectory() + "analysis" + File.separator;

    /**
     * Works out names and paths on the calling thread, then builds a Job that runs the external
     * analysis and passes its status to processReport. The Job is scheduled later through
     * Display.asyncExec, so the returned Job may not be scheduled yet when this method returns.
     * Callers that poll getResult see null until it has run.
     */
    public static Job generateReport(final AnalysisType analysisType, final AnalysisScope analysisScope, final Shell shell, DomainBase reportObject,
            final ArrayList<Trial> trials, String exportFolder, String outputFileName, final String taskString) {

        // Pattern gives a 15-character stamp: four-digit year, month and day, a dash, then hours,
        // minutes and seconds. Locale.US keeps the digits ASCII whatever the default locale is.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        final String workingFolderPath = WorkspaceUtil.getFilePathFromWorkspacePath(WorkspaceUtil.getWorkingDataDirectory());

        // A default name is made only when the caller passes null. For example, Session scope with
        // Full_Report and subject ID X gives the prefix, then "_Session_Full_Report_", the
        // filename-safe form of X, an underscore and the stamp.
        if (outputFileName == null) {
            if (analysisScope == AnalysisScope.Study) {
                // studies have potentially many different subjects
                outputFileName = "MobilityLab_" + analysisScope.name() + "_" + analysisType.name() + "_" + sdf.format(new Date());
            } else if (trials.isEmpty()) {
                // With no trials there is no subject to name, and this branch keeps trials.get(0)
                // from being called on an empty list.
                outputFileName = "MobilityLab_" + analysisScope.name() + "_" + analysisType.name() + "_" + sdf.format(new Date());
            } else {
                outputFileName = "MobilityLab_" + analysisScope.name() + "_" + analysisType.name() + "_"
                        + StringUtil.makeStringFilenameSafe(trials.get(0).getStudySubject().getPublicID()) + "_" + sdf.format(new Date());
            }
        }

        // A final copy is needed because the anonymous Job below captures it, and outputFileName
        // is reassigned above.
        final String finalOutputFileName = outputFileName;
        // Formats the time again, so this stamp can be one second later than the one in the file
        // name; the stamp has one-second resolution.
        final String tempFolder = workingFolderPath + File.separator + TEMP_FOLDER + File.separator + sdf.format(new Date());
        // Created before the Job runs because writeReportSpecFile writes the spec here; the mkdirs
        // result is not checked.
        new File(tempFolder).mkdirs();

        final String outputFolder;
        final File outputFile;

        // Reports become PDFs in the workspace reports folder, and processReport later opens that
        // exact file.
        if ((analysisType == AnalysisType.Compact_Report) || (analysisType == AnalysisType.Full_Report)) {
            outputFolder = workingFolderPath + File.separator + REPORT_FOLDER;
            final String outputFileExtension = ".pdf";
            outputFile = new File(outputFolder + File.separator + outputFileName + outputFileExtension);
        } else if (analysisType == AnalysisType.Validation) {
            outputFolder = workingFolderPath + File.separator + ANALYSIS_FOLDER;
            final String outputFileExtension = ".xml";
            outputFile = new File(tempFolder + File.separator + outputFileName + outputFileExtension);
        } else {
            outputFolder = exportFolder;
            final String outputFileExtension = "";
            outputFile = new File(outputFolder + File.separator + outputFileName + outputFileExtension);
        }
        // processReport only checks whether this file exists, so a run that writes no log leads to
        // the plain message branches.
        final File logFile = new File(tempFolder + File.separator + LOG_FILE);
        final String reportFilesFolder = analysisPath + REPORT_FILES_FOLDER;
        // Shared between the Job thread, which RunUtil.run fills, and the display-thread runnable,
        // which reads it in processReport.
        final ReturnStatus returnStatus = new ReturnStatus();

        // Read once when the Job is created, not when it runs; for Export it decides whether the
        // external program runs at all.
        final boolean exportAnalysis = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                "export_include_summary_csv"));
        final Job job = new Job(taskString) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {

                // The total work is UNKNOWN because the external program reports no progress
                // steps.
                monitor.beginTask(taskString, IProgressMonitor.UNKNOWN);

                try {
                    // building the analysis command requires at least one trial
                    if (trials.isEmpty() == false) {
                        // Every type except Export always runs the command; Export runs it only
                        // when the summary CSV option is true. Otherwise the Job goes straight to
                        // processReport.
                        if ((analysisType != AnalysisType.Export) || (exportAnalysis == true)) {
                            final List<String> command = generateAnalysisCommand(analysisType, analysisScope, shell, trials, exportFolder,
                                    tempFolder, outputFolder, finalOutputFileName, reportFilesFolder);
                            // The outcome reaches the rest of this class only through
                            // returnStatus, which is checked just below and in processReport.
                            RunUtil.run(command, returnStatus);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including ones thrown while building the command or spec, is
                    // logged and turned into a failure so the check below handles it.
                    LoggingUtil.logEntry(4, "com.zalrito.motionstudio", "", e);
                    returnStatus.setFailure("Error encountered while " + taskString.toLowerCase());
                }

                // On failure the error is only logged and processReport is not queued. The Job
                // still returns OK_STATUS, so code polling getResult sees it as finished.
                if (returnStatus.failure()) {
                    LoggingUtil.logError(returnStatus.getMessage(), returnStatus.getException());
                    return Status.OK_STATUS;
                }

                // processReport opens dialogs and changes trial status, so it is posted to the
                // display thread instead of running on the Job thread.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        processReport(returnStatus, shell, analysisType, outputFile, logFile, trials);
                    }
                });

                return Status.OK_STATUS;
            }
        };

        // Scheduling is also posted to the display thread, so it happens after this method has
        // returned the Job.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                job.schedule();
            }
        });

        return job;
    }

    /**
     * Sorts the caller's list by date in place, writes the report spec from a copy, and builds the
     * argument list for the platform's analysis launcher. It needs at least one trial, because it
     * reads the first and last trial.
     */
    static List<String> generateAnalysisCommand(AnalysisType analysisType, AnalysisScope analysisScope, Shell shell, ArrayList<Trial> trials,
            String exportFolder, String tempFolder, String outputFolder, String outputFileName, String reportFilesFolder) {

        String mcrPath = null;
        String script = null;
        final ArrayList<String> command = new ArrayList<String>();

        // write the report spec file and add it to the command
        Collections.sort(trials, new Trial.TrialDateComparator());
        // After sorting, index 0 and the last index give the earliest and latest trial dates,
        // which go into the spec as its date range.
        final String firstTrialDateString = trials.get(0).provideDateString();
        final String lastTrialDateString = trials.get(trials.size() - 1).provideDateString();
        // A copy is passed because writeReportSpecFile removes every trial from the list it gets;
        // the original list is still used later by processReport.
        final ArrayList<Trial> trialsClone = new ArrayList<Trial>();
        trialsClone.addAll(trials);
        // writeReportSpecFile returns null on a parser configuration error. Then toString throws,
        // and generateReport's catch turns that into a failure status.
        final String reportSpecFilePath = writeReportSpecFile(analysisType, firstTrialDateString, lastTrialDateString, tempFolder,
                outputFolder, outputFileName, reportFilesFolder, trialsClone).toString();

        // Matches os.name exactly; any value other than the two checked below, such as Windows
        // names, takes the executable branch.
        final String os = System.getProperty("os.name");
        // On this platform a shell wrapper gets the fixed runtime directory first and the spec
        // file path second.
        if (os.equals("Linux")) {
            mcrPath = "/opt/MATLAB/MATLAB_Compiler_Runtime/v715";
            script = "run_GenerateMobilityReport.sh";
            command.add(analysisPath + script);
            command.add(mcrPath);
            command.add(reportSpecFilePath);
        } else if (os.equals("Mac OS X")) {
            mcrPath = "/Applications/MATLAB/MATLAB_Runtime/v93/";
            script = "run_GenerateMobilityReport.sh";
            command.add(analysisPath + script);
            command.add(mcrPath);
            command.add(reportSpecFilePath);
        } else {
            script = "GenerateMobilityReport.exe";
            command.add("\"" + analysisPath + script + "\"");
            command.add("\"" + reportSpecFilePath + "\"");
        }
        // Checked only when the JVM runs with assertions enabled (-ea); otherwise a missing folder
        // shows up when the command runs.
        assert (new File(analysisPath)).exists();

        // Writes the full argument list to the debug console so a failed launch can be reproduced.
        Console.writeToDebugConsole(command.toString());
        return command;
    }

    /**
     * Builds an analysis document with one element per flag, then a sessions tree with a trials
     * list in each session, and saves it as reportSpec.xml in tempFolder. It empties the trials
     * list it receives, may change subject heights, and for export types creates the output
     * subfolder. It returns null when no DOM builder can be made.
     */
    public static File writeReportSpecFile(AnalysisType analysisType, String firstDateString, String lastDateString, String tempFolder,
            String outputFolder, String outputFileName, String reportFilesFolder, ArrayList<Trial> trials) {
        File xmlFile = null;

        try {
            final DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = null;

            docBuilder = dbfac.newDocumentBuilder();
            final Document doc = docBuilder.newDocument();

            // The root analysis element is appended straight to the Document, and every setting
            // below becomes its child.
            final Element analysisElement = addElement(doc, doc, "analysis", null);

            final boolean generateReport;
            final boolean validate;
            final boolean export;
            // Stays true for every type except the export branch, which reads the compression
            // option.
            boolean compressExport = true;

            final boolean showLongitudinalPlots;
            final boolean showRawDataPlots;
            final boolean showGaitVariability;
            // Read for every analysis type, so validation and export specs also carry the property
            // value.
            final boolean includeAllGaitCycles = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                    "report_include_all_gait_cycles"));
            final boolean showMeasureDocumenation;

            boolean showTables;

            final boolean compact;

            final boolean exportRawData;

            // Boolean.valueOf returns true only for the text "true" in any case, so missing or
            // other property values turn each optional section off.
            if (analysisType == AnalysisType.Full_Report) {
                generateReport = true;
                exportRawData = false;
                validate = false;
                export = false;

                showLongitudinalPlots = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "report_include_longitudinal_plots"));
                showRawDataPlots = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "report_include_raw_data_plots"));
                showGaitVariability = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "report_include_gait_variability"));
                showMeasureDocumenation = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "report_include_measure_documentation"));

                showTables = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "report_include_tables"));
                showTables = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "report_include_tables"));

                compact = false;
            } else if (analysisType == AnalysisType.Compact_Report) {
                showLongitudinalPlots = false;
                showRawDataPlots = false;
                showGaitVariability = false;
                showMeasureDocumenation = false;

                showTables = true;
                generateReport = true;
                exportRawData = false;
                validate = false;
                export = false;

                compact = true;
            } else if (analysisType == AnalysisType.Validation) {
                showLongitudinalPlots = false;
                showRawDataPlots = false;
                showGaitVariability = false;
                showMeasureDocumenation = false;
                showTables = false;

                generateReport = false;
                export = false;
                validate = true;
                exportRawData = false;

                compact = false;
            } else {
                showLongitudinalPlots = false;
                showRawDataPlots = false;
                showGaitVariability = false;
                showMeasureDocumenation = false;

                showTables = false;

                generateReport = false;
                validate = false;
                export = true;
                compact = false;

                exportRawData = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "export_include_raw_data"));
                
                compressExport = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "export_compress_data"));

                outputFolder = outputFolder + File.separator + outputFileName;
                final File output = new File(outputFolder);
                output.mkdirs();
            }

            addElement(doc, analysisElement, "generateReport", Boolean.toString(generateReport));
            addElement(doc, analysisElement, "validate", Boolean.toString(validate));
            addElement(doc, analysisElement, "export", Boolean.toString(export));
            addElement(doc, analysisElement, "compressExport", Boolean.toString(compressExport));
            addElement(doc, analysisElement, "exportRawData", Boolean.toString(exportRawData));
            addElement(doc, analysisElement, "showRawDataPlots", Boolean.toString(showRawDataPlots));
            addElement(doc, analysisElement, "showGaitVariabilityPlot", Boolean.toString(showGaitVariability));
            addElement(doc, analysisElement, "keepAllGaitCycles", Boolean.toString(includeAllGaitCycles));
            addElement(doc, analysisElement, "showMeasureDocumentation", Boolean.toString(showMeasureDocumenation));
            addElement(doc, analysisElement, "showLongitudinalPlots", Boolean.toString(showLongitudinalPlots));
            addElement(doc, analysisElement, "showTables", Boolean.toString(showTables));
            addElement(doc, analysisElement, "compact", Boolean.toString(compact));
            addElement(doc, analysisElement, "tempFolder", tempFolder);
            addElement(doc, analysisElement, "outputFolder", outputFolder);
            addElement(doc, analysisElement, "outputFileName", outputFileName);
            // The spec always asks the analysis not to clean the output folder.
            addElement(doc, analysisElement, "cleanOutputFolder", Boolean.toString(false));
            addElement(doc, analysisElement, "reportFilesFolder", reportFilesFolder);
            addElement(doc, analysisElement, "firstTrialDate", firstDateString);
            addElement(doc, analysisElement, "lastTrialDate", lastDateString);

            // Always false here, so the external analysis is told not to persist metrics.
            boolean persistMetrics = false;

            addElement(doc, analysisElement, "persistMetrics", Boolean.toString(persistMetrics));

            // The study name comes from the first trial only; the list must not be empty, or
            // get(0) throws.
            final String studySubjectName = trials.get(0).getSession().getStudySubject().getStudy().getName();

            addElement(doc, analysisElement, "studyName", studySubjectName);

            // Collects distinct sessions in order of first appearance, using equals through
            // contains, so each session element is written once.
            final ArrayList<Session> sessions = new ArrayList<Session>();
            for (final Trial trial : trials) {
                final Session session = trial.getSession();
                if (sessions.contains(session) == false) {
                    sessions.add(session);
                }
            }

            final Element sessionsElement = addElement(doc, analysisElement, "sessions", null);

            // For each session this picks out its trials, removes them from the shared list and
            // writes them sorted by date.
            for (final Session session : sessions) {
                final ArrayList<Trial> sortedTrials = new ArrayList<>();

                for (final Trial trial : trials) {
                    if (trial.getSession().equals(session)) {
                        sortedTrials.add(trial);
                    }
                }

                // remove all the trials that were just sorted
                trials.removeAll(sortedTrials);
                // Each session's trials are sorted again, because the list was passed in already
                // sorted across all sessions, not per session.
                Collections.sort(sortedTrials, new Trial.TrialDateComparator());
                final Integer height = session.getStudySubject().getHeight();

                // Missing or zero heights are replaced with -1 on the subject object itself, so
                // the model keeps -1 afterwards; this also keeps the toString call below from
                // hitting null.
                if (height == null || height.intValue() == 0) {
                    session.getStudySubject().setHeight(-1);
                }

                final Element sessionElement = addElement(doc, sessionsElement, "session", null);

                sessionElement.setAttribute("studyId", session.getStudySubject().getStudy().getName());

                sessionElement.setAttribute("subjectId", session.getStudySubject().getPublicID());

                sessionElement.setAttribute("subjectHeight", session.getStudySubject().getHeight().toString());

                // -1 marks an unknown birth year; otherwise only the year field of the date of
                // birth is written.
                Integer subjectYearOfBirth = -1;
                if (session.getStudySubject().getDateOfBirth() != null) {
                    final Date dob = session.getStudySubject().getDateOfBirth();
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dob);
                    subjectYearOfBirth = calendar.get(Calendar.YEAR);
                }
                sessionElement.setAttribute("subjectYearOfBirth", subjectYearOfBirth.toString());

                // The session is identified by the string form of its start date, not by a numeric
                // id.
                sessionElement.setAttribute("sessionId", session.getStartDate().toString());
                sessionElement.setAttribute("sessionNotes", session.getNotes());
                sessionElement.setAttribute("sessionType", session.getType());

                final Element trialsElement = addElement(doc, sessionElement, "trials", null);
                for (final Trial trial : sortedTrials) {
                    final Element trialElement = addElement(doc, trialsElement, "trial", null);
                    // Builds the raw data path from the working data directory, the monitor data
                    // folder and the upload file name, the same path openReportDialog checks, so
                    // every trial needs a DataUpload.
                    trialElement.setAttribute("dataPath", WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
                            + ModelProvider.MONITOR_DATA_FOLDER + File.separator + trial.getDataUpload().getFileName());
                    trialElement.setAttribute("type", trial.getTestDefinition().getTestName());
                    trialElement.setAttribute("condition", trial.getTestDefinition().getConditionName());
                    trialElement.setAttribute("date", trial.provideDateString());
                    trialElement.setAttribute("notes", trial.getNotes());
                    // Both ids are written so the validation output can name each trial, and
                    // processReport looks trials up again with getTrial(id, localId).
                    trialElement.setAttribute("localId", String.valueOf(trial.getLocalId()));
                    trialElement.setAttribute("id", String.valueOf(trial.getId()));
                    trialElement.setAttribute("externalId", trial.getExternalId());
                }
            }

            xmlFile = XmlUtil.persistXMLToDirectory(tempFolder + File.separator + REPORT_SPECIFICATION_FILE_NAME, doc);

        } catch (final ParserConfigurationException e) {
            LoggingUtil.logEntry(4, "com.zalrito.mobilitylab", "", e);
        }

        return xmlFile;
    }

    /**
     * Creates a child element and appends it; null text leaves it empty, which is how container
     * elements such as sessions and trials are made.
     */
    private static Element addElement(Document doc, Node parent, String childName, String childText) {
        final Element element = doc.createElement(childName);
        parent.appendChild(element);
        if (childText != null) {
            element.setTextContent(childText);
        }
        return element;
    }

    /**
     * Runs on the display thread once the external program has finished. It first shows any
     * failure held in returnStatus, then handles the output for the type: it opens the PDF,
     * applies validation results to trials, or shows export log warnings. A failure dialog can be
     * followed by the type's own handling.
     */
    static void processReport(ReturnStatus returnStatus, Shell shell, AnalysisType analysisType, File outputFile, File logFile,
            ArrayList<Trial> trials) {

        if (returnStatus.success() == false) {
            // When present, the return object must be an Object[] holding the command text at
            // index 0 and the program output at index 1; other shapes fail on the casts.
            final Object execOutput = returnStatus.getReturnObject();
            if (execOutput != null) {
                final Object[] results = (Object[]) execOutput;
                final String inputMessage = (String) results[0];
                final String outputMessage = (String) results[1];

                MessageDialogWithDetails.openError(shell, "Error", returnStatus.getMessage(), "Command:\n" + inputMessage
                        + "\n\nOutput:\n" + outputMessage, null);
            } else if (returnStatus.getException() != null) {
                MessageDialogWithDetails.openError(shell, "Error", returnStatus.getMessage(), returnStatus.getException(), null);
            } else {
                MessageDialog.openError(shell, "Error", returnStatus.getMessage());
            }
        }

        // For reports, the PDF's existence is the test of success: it is opened in the desktop's
        // default viewer, and if it is missing the log text, when there is one, is shown.
        if ((analysisType == AnalysisType.Compact_Report) || (analysisType == AnalysisType.Full_Report)) {
            if (outputFile.exists()) {
                final Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.open(new File(outputFile.getAbsolutePath()));
                } catch (final IOException e) {
                    MessageDialog.openError(shell, "Error", "An error was encountered opening the report at " + outputFile.getAbsolutePath());
                    e.printStackTrace();
                }
            } else {
                String errorMessage = "";
                if (logFile.exists()) {
                    final String log = FileUtil.readTextFile(logFile);
                    errorMessage = log;
                    MessageDialogWithDetails.openError(shell, "Error", "An error was encountered generating the report", errorMessage, null);
                } else {
                    MessageDialog.openError(shell, "Error", "An error was encountered generating the report");
                }
            }
        } else if (analysisType == AnalysisType.Validation) {

            // The first flag records a trial where some measures were valid, the second a trial
            // where none were; they choose the advice text below.
            boolean somethingKindaBadHappened = false;
            boolean somethingPrettyBadHappened = false;

            if (outputFile.exists()) {
                // Cleared so the failure check below reflects only XML parsing, not the external
                // program's earlier status.
                returnStatus.clear();
                final Document validationReport = XmlUtil.parseXmlFromFile(outputFile, returnStatus);

                if (returnStatus.failure()) {
                    MessageDialogWithDetails.openError(shell, "Validation Error",
                            "Issues were encountered parsing the validation results. " + "Click on the \"Details\" button for more information.",
                            returnStatus.getException(), null);
                    return;
                }

                String invalidMessage = "";
                // The XPath //trial matches trial elements at any depth in the result document.
                final NodeList validationResults = XmlUtil.xpathQueryForNodeList(validationReport, "//trial");
                for (int i = 0; i < validationResults.getLength(); i++) {
                    final Element validationResult = (Element) validationResults.item(i);

                    // Each trial element must carry numeric id and localId attributes; an empty or
                    // missing value makes Integer.valueOf throw.
                    final int id = Integer.valueOf(validationResult.getAttribute("id"));
                    final int localId = Integer.valueOf(validationResult.getAttribute("localId"));
                    final boolean isValid = Boolean.valueOf(validationResult.getAttribute("isValid"));

                    final Trial trial = ModelProvider.getInstance().getTrial(id, localId);

                    // A missing or non-"true" isValid attribute counts as invalid because of
                    // Boolean.valueOf.
                    if (isValid) {
                        trial.setStatus(Trial.TrialStatus.VALID);
                    } else {
                        final String subjectID = trial.getSession().getStudySubject().getPublicID();
                        final String testType = trial.getTestDefinition().getTestName();
                        final String dateString = trial.getDate().toString();

                        // Adds one bullet per invalid trial, for example " • Walk trial for S01 on
                        // " plus the date text, followed by the measure count text.
                        invalidMessage += " \u2022 " + testType + " trial for " + subjectID + " on " + dateString + ".";

                        final int nMetrics = Integer.valueOf(validationResult.getAttribute("nMetrics"));
                        final int nValidMetrics = Integer.valueOf(validationResult.getAttribute("nValidMetrics"));

                        // Zero valid measures marks the trial INVALID; any other count gives
                        // WARNING_1. For example, 3 of 10 adds " Only 3 of 10 measures could be
                        // calculated from the collected data."
                        if (nValidMetrics == 0) {
                            somethingPrettyBadHappened = true;
                            trial.setStatus(Trial.TrialStatus.INVALID);
                            invalidMessage += " No measures could be calculated from the collected data.";
                        } else {
                            somethingKindaBadHappened = true;
                            trial.setStatus(Trial.TrialStatus.WARNING_1);
                            invalidMessage += " Only " + nValidMetrics + " of " + nMetrics
                                    + " measures could be calculated from the collected data.";
                        }

                        // Only the first errorMessage child is used, trimmed and added after the
                        // measure text.
                        final NodeList errorMessageNodes = validationResult.getElementsByTagName("errorMessage");

                        if (errorMessageNodes.getLength() > 0) {

                            final Element errorMessageNode = (Element) errorMessageNodes.item(0);
                            final String errorMessage = errorMessageNode.getTextContent().trim();

                            invalidMessage += " " + errorMessage;
                        }
                        invalidMessage += "\n\n";
                    }
                }

                // The zero-measures advice wins whenever any trial had no valid measures;
                // otherwise the partial-measures advice is used.
                if (invalidMessage.length() > 0) {
                    if (somethingPrettyBadHappened) {
                        invalidMessage += "The problem you encountered may have resulted from equipment failure, a problem with sensor "
                                + "placement, abnormal behavior that could not be analyzed, incorrect test administration, or an algorithm"
                                + " issue. The full report may provide additional details. Contact support@helpdesk.example if the problem persists.";
                    } else if (somethingKindaBadHappened) {
                        invalidMessage += "The problem you encountered may have resulted from a problem with sensor placement, "
                                + "abnormal behavior that could not all be analyzed, incorrect test administration, or an algorithm "
                                + "issue. The full report may provide additional details. Contact support@helpdesk.example if the problem persists.";
                    }
                    MessageDialogWithDetails.openWarning(shell, "Validation Details", "Issues were encountered analyzing the data.\n\n"
                            + "Some trials and their sessions could not be validated. " + "Click on the \"Details\" button for more information.",
                            invalidMessage, null);
                }

                // The view is refreshed whenever the result file was parsed, even if every trial
                // was valid, so the new statuses are shown; the provider must be an
                // RCPModelProvider.
                final RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
                provider.getView().refresh();
            }
        } else {
            // Export and Backup show something only when a log file exists; a run without a log
            // shows no message at all.
            if (logFile.exists()) {

                String errorMessage = "Warnings and/or errors were encountered exporting your data.";

                final String log = FileUtil.readTextFile(logFile);

                errorMessage += "\n\n" + log;

                MessageDialogWithDetails.openWarning(shell, "Export Details",
                        "Issues were encountered exporting your data. Click on the \"Details\" button for more information.", errorMessage, null);
            }
        }
    }

    /**
     * Get the temporary working folder in the workspace. For example, if the
     * workspace directory is ~/MobilityLab/Data, the temporary working folder
     * will be ~/MobilityLab/Data/temp
     * 
     * @return the temp folder
     */
    public static File getTempFolder() {
        // Only builds the path; unlike generateReport, it does not create the folder.
        return new File(WorkspaceUtil.getWorkingDataDirectoryAsFile().getAbsolutePath() + File.separator + TEMP_FOLDER);
    }

    /**
     * Must run on the display thread, since it opens dialogs and uses the active workbench window.
     * It collects the trials for the scope, removes ones with missing data, excluded ones and
     * filtered-out ones, asks for confirmation when trials are dropped, then starts the Jobs and a
     * watcher thread and returns without waiting.
     */
    public static void openReportDialog(AnalysisType analysisType, AnalysisScope analysisScope, boolean applyFilters) {

        final ModelProvider provider = ModelProvider.getInstance();
        String exportDirectory = null;

        final Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        // Export first shows its options dialog and then asks for a target directory; cancelling
        // either one ends the method with no work done.
        if (analysisType == AnalysisType.Export) {

            final Dialog exportDialog = new ExportDialogV1(activeShell, analysisScope, provider.getSelectedStudy());
            final int returnCode = exportDialog.open();

            if (returnCode == Window.CANCEL) {
                return;
            }

            final DirectoryDialog directoryDialog = new DirectoryDialog(activeShell);

            directoryDialog.setMessage("Select a directory to export your data to.");

            // The last used export folder is offered as the start location only if it still
            // exists.
            final String filterPath = MobilityLabPropertyManager.getInstance().getPropertyValue("export_folder");

            if (new File(filterPath).exists()) {
                directoryDialog.setFilterPath(filterPath);
            }

            // DirectoryDialog.open returns null when the user cancels, and that ends the method.
            exportDirectory = directoryDialog.open();

            if (exportDirectory == null) {
                return;
            }

            // Remembers the chosen folder so the next export starts there.
            MobilityLabPropertyManager.getInstance().setPropertyValue("export_folder", exportDirectory);
        } else if (analysisType == AnalysisType.Full_Report) {

            final Dialog reportDialog = new ReportDialog(activeShell, analysisScope, provider.getSelectedStudy());
            final int returnCode = reportDialog.open();

            if (returnCode == Window.CANCEL) {
                return;
            }
        }

        ArrayList<Trial> trials = null;
        DomainBaseVersionable versionable = null;

        // versionable holds the selected model object; it is passed on to the XML export, and
        // trials gets that object's completed trials.
        switch (analysisScope) {
        case Study:
            versionable = provider.getSelectedStudy();
            trials = ((Study) versionable).provideCompletedTrials();
            break;
        case Subject:
            versionable = provider.getSelectedStudySubject();
            trials = provider.getSelectedStudySubject().provideCompletedTrials();
            break;
        case Session:
            versionable = provider.getSelectedSession();
            trials = provider.getSelectedSession().provideCompletedTrials();
            break;
        case Trial:
            versionable = provider.getSelectedTrial();
            trials = new ArrayList<Trial>();
            trials.add((Trial) versionable);
            break;
        default:
            break;
        }

        // These options are read after the option dialogs have closed and are used for the rest of
        // the method.
        final boolean exportXML = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                "export_include_raw_xml"));
        final boolean exportRawData = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                "export_include_raw_data"));
        final boolean compressExport = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                "export_compress_data"));
        
        final boolean exportSummaryCSV = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                "export_include_summary_csv"));
        final boolean exportDetailedCSV = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue(
                "export_include_detailed_csv"));

        // The count before removal gives the "N of M" numbers in the confirmation message.
        int nInitialTrials = trials.size();
        int nAfterTrials;

        // remove the trials whose raw data file is missing
        final Iterator<Trial> it = trials.iterator();

        final StringBuilder warningMessage = new StringBuilder();
        while (it.hasNext()) {

            final Trial trial = it.next();

            final String testType = trial.getTestDefinition().getTestName();
            // skip the raw data check for V2 test types unless we're performing validation
            if (TestTypesUtil.getTestTypes().contains(testType) && (analysisType != AnalysisType.Validation)) {
                continue;
            }

            final String rawDataFilePath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator
                    + ModelProvider.MONITOR_DATA_FOLDER + File.separator + trial.getDataUpload().getFileName();

            final File rawDataFile = new File(rawDataFilePath);

            // Each missing file adds a bullet line with test name, date and file name to the
            // details text, and the trial is dropped.
            if (rawDataFile.exists() == false) {
                warningMessage.append("\n\u2022 " + trial.getTestDefinition().getTestName() + " trial from "
                        + trial.provideDateString() + ": " + rawDataFile.getName());
                it.remove();
            }
        }

        nAfterTrials = trials.size();

        // If every trial was dropped, the method stops unless raw XML export is on; then the user
        // may continue with an empty list.
        if (nAfterTrials == 0) {
            if (exportXML == false) {
                MessageDialog.openWarning(activeShell, "Report Warning", "Recording data could not be found for any of the selected trials");

                return;
            } else {
                // still probably want to copy the XML files, otherwise there is no reason to continue
                final boolean ok = MessageDialogWithDetails.openConfirm(activeShell, "Report Info",
                        "Recording data could not be found for any of the selected trials. Continue?", warningMessage.toString());
                if (ok == false) {
                    return;
                }
            }
        }

        // For a partial loss, for example 10 before and 7 after, the user sees "Recording data
        // could not be found for 3 of 10 trials. Continue?"
        if ((nInitialTrials != nAfterTrials) && (nAfterTrials > 0)) {
            final boolean ok = MessageDialogWithDetails.openConfirm(activeShell, "Report Info",
                    "Recording data could not be found for " + (nInitialTrials - nAfterTrials) + " of " + nInitialTrials + " trials. Continue?",
                    warningMessage.toString());
            if (ok == false) {
                return;
            }
        }

        // Only exports drop trials marked not to be included in analysis; the count is reset so
        // the message covers only this step.
        if (analysisType == AnalysisType.Export) {
            // remove trials that should be excluded from analysis
            nInitialTrials = trials.size();

            final Iterator<Trial> it2 = trials.iterator();

            while (it2.hasNext()) {
                final Trial trial = it2.next();

                if (trial.getIncludeInAnalysis() == false) {
                    it2.remove();
                }
            }

            nAfterTrials = trials.size();

            if (nInitialTrials != nAfterTrials) {
                final boolean ok = MessageDialog.openConfirm(activeShell, "Report Info", (nInitialTrials - nAfterTrials) + " of "
                        + nInitialTrials + " trials were specified not to be included in this analysis. Continue?");

                if (ok == false) {
                    return;
                }
            }
        }

        if (analysisType != AnalysisType.Validation) {
            // In trial scope, when the trial's test name contains this marker, the scope becomes
            // Session and the list is replaced by the parent session's completed trials.
            if ((analysisScope == AnalysisScope.Trial) && !trials.isEmpty() && trials.get(0).getTestDefinition().getTestName().contains("ICTSIB")) {
                analysisScope = AnalysisScope.Session;
                trials = ModelProvider.getInstance().getSelectedTrial().getSession().provideCompletedTrials();
                MessageDialog.openInformation(activeShell, "Report Info",
                        "Reporting of individual ICTSIB trials is not supported. " + "Report will be generated for the parent ICTSIB session instead.");
            }
        }

        // filterTrials removes trials from this list in place, using the filter properties.
        if (applyFilters) {
            filterTrials(trials);
        }

        // An empty list shows a warning worded for the type; only raw XML export lets the method
        // go on.
        if (trials.isEmpty()) {
            String warning = "No trials to process. Check your filter settings and make sure you are not filtering our the trials you are trying to validate.";

            if (analysisType == AnalysisType.Export) {
                warning = "No trials to process. Check the filter settings in the Export Options dialog and make sure"
                        + " you are not filtering our the trials you are trying to export.";
            } else if ((analysisType == AnalysisType.Full_Report) || (analysisType == AnalysisType.Compact_Report)) {
                warning = "No trials to process. Check the filter settings in the Report Options dialog and make sure"
                        + " you are not filtering our the trials you are trying to report.";
            }
            MessageDialog.openWarning(activeShell, "Report Warning", warning);

            if (exportXML == false) {
                return;
            }
        }

        // Built with the same rules as generateReport's default name and passed to it, so the
        // report and export outputs share one name and timestamp.
        String outputFileName;

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

        if (analysisScope == AnalysisScope.Study) {
            // studies have potentially many different subjects
            outputFileName = "MobilityLab_" + analysisScope.name() + "_" + analysisType.name() + "_" + sdf.format(new Date());
        } else if (trials.isEmpty()) {
            outputFileName = "MobilityLab_" + analysisScope.name() + "_" + analysisType.name() + "_" + sdf.format(new Date());
        } else {
            outputFileName = "MobilityLab_" + analysisScope.name() + "_" + analysisType.name() + "_"
                    + StringUtil.makeStringFilenameSafe(trials.get(0).getStudySubject().getPublicID()) + "_" + sdf.format(new Date());
        }

        // For exports this equals the subfolder writeReportSpecFile creates, so raw data, XML, CSV
        // and analysis output land in one folder that compressFolder later zips.
        final String outputFolderPath = exportDirectory + File.separator + outputFileName;

        final String taskString;

        final String postamble = "\n\nYou can close this dialog and continue your work in the meantime, or leave it open and it will close "
                + "when the job is complete.";

        final String progressString;

        // Picks the Job name and the progress text for each type; Backup falls into the final
        // branch.
        if (analysisType == AnalysisType.Full_Report) {
            taskString = "Generating Full " + analysisScope.name() + " Report";
            progressString = "Your report is being generated as a background job and will open when it is complete." + postamble;
        } else if (analysisType == AnalysisType.Compact_Report) {
            taskString = "Generating Compact " + analysisScope.name() + " Report";
            progressString = "Your report is being generated as a background job and will open when it is complete." + postamble;
        } else if (analysisType == AnalysisType.Validation) {
            taskString = "Validating " + analysisScope.name() + " Data";
            progressString = "Your validation request is being processed as a background job and your session and trial statuses will be updated "
                    + "when it is complete." + postamble;
        } else if (analysisType == AnalysisType.Export) {
            taskString = "Exporting " + analysisScope.name() + " Data";
            progressString = "Your export request is being processed as a background job." + postamble;
        } else {
            taskString = "Backing up all Data";
            progressString = "Your backup request is being processed as a background job." + postamble;
        }

        MessageDialogWithDetails reportRunDialog = null;

        // The progress dialog is created only when this user option is "enabled"; it is opened and
        // closed later from the watcher thread through asyncExec.
        if (UserOptionsPropertyManager.getInstance().getPropertyValue(UserOptionsPropertyManager.MOBILITY_LAB_SHOW_REPORT_BACKGROUND_JOB_DIALOG)
                .equals("enabled")) {
            reportRunDialog = new MessageDialogWithDetails(activeShell, taskString, null, progressString, MessageDialog.INFORMATION,
                    MessageDialogWithDetails.getButtonLabels(MessageDialog.INFORMATION), 0, null,
                    UserOptionsPropertyManager.MOBILITY_LAB_SHOW_REPORT_BACKGROUND_JOB_DIALOG);
        }

        final MessageDialogWithDetails finalReportRunDialog = reportRunDialog;

        // Every Job started below is added here, and the watcher thread waits for all of them to
        // finish.
        final ArrayList<Job> jobs = new ArrayList<Job>();

        if (exportRawData && (trials.isEmpty() == false)) {
            jobs.add(ExportUtil.exportRawDataWithProgress(trials, outputFolderPath));
        }

        if (exportXML) {
            jobs.add(ExportUtil.exportXMLWithProgress(analysisScope, (DomainBase) versionable, outputFolderPath, trials));
        }

        // separate V1 and V2 trials
        final ArrayList<Trial> v1Trials = new ArrayList<Trial>();
        // The split uses TestTypesUtil's list, the same one used for the raw file check: listed
        // test names go into v2Trials and all others into v1Trials.
        final ArrayList<Trial> v2Trials = new ArrayList<Trial>();

        final Iterator<Trial> its = trials.iterator();

        while (its.hasNext()) {

            final Trial trial = its.next();
            final String testName = trial.getTestDefinition().getTestName();
            if (TestTypesUtil.getTestTypes().contains(testName)) {
                v2Trials.add(trial);
            } else {
                v1Trials.add(trial);
            }
        }

        // Non-listed trials go through the external analysis path in generateReport.
        if (v1Trials.isEmpty() == false) {
            jobs.add(generateReport(analysisType, analysisScope, activeShell, (DomainBase) versionable, v1Trials, exportDirectory, outputFileName,
                    taskString));
        }

        if (v2Trials.isEmpty() == false) {
            // Listed trials are validated by AnalysisJob instead of the external program.
            if (analysisType == AnalysisType.Validation) {
                jobs.add(AnalysisJob.performAnalysisAndPersistResults(activeShell, v2Trials));
            }
            // Listed trials are exported as summary and/or detailed CSV, each with the external ID
            // and the number-within-session columns.
            if ((analysisType == AnalysisType.Export) && ((exportSummaryCSV == true) || (exportDetailedCSV == true))) {
                
                final ArrayList<ExportUtil.OPTIONAL_COLUMNS> optionalColumns = new ArrayList<ExportUtil.OPTIONAL_COLUMNS>();
                optionalColumns.add(ExportUtil.OPTIONAL_COLUMNS.EXTERNAL_ID);
                optionalColumns.add(ExportUtil.OPTIONAL_COLUMNS.NUMBER_WITHIN_SESSION);
                
                if (exportSummaryCSV == true){
                    jobs.add(ExportUtil.toCSVwithProgress(v2Trials, outputFolderPath, optionalColumns, ExportUtil.ExportType.SUMMARY_METRICS));
                }
                if (exportDetailedCSV == true){
                    jobs.add(ExportUtil.toCSVwithProgress(v2Trials, outputFolderPath, optionalColumns, ExportUtil.ExportType.DETAILED_METRICS));
                }
            }
        }

        // A plain thread is used so it can sleep and block without freezing the UI; dialog calls
        // are posted back to the display thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (finalReportRunDialog != null) {
                            finalReportRunDialog.open();
                        }
                    }
                });

                // wait until every job has produced a result
                boolean working = true;
                while (working) {
                    try {
                        // Polls every 500 ms; an interruption is only printed and polling goes on.
                        Thread.sleep(500);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Job.getResult stays null until a Job has finished, so the loop ends only
                    // once every Job has a result; an empty list ends after the first sleep.
                    working = false;

                    for (final Job job : jobs) {
                        if (job.getResult() == null) {
                            working = true;
                            break;
                        }
                    }
                }
                
                // ONLY compress if analysisType is export
                if ((analysisType == AnalysisType.Export) && (compressExport == true)) {
                    // compressFolder blocks in join, so the progress dialog closes after
                    // compression instead of when the analysis Jobs finish.
                    compressFolder(activeShell, outputFolderPath);
                }

                // The dialog is closed on the display thread; the null check covers the case where
                // the user option turned it off.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (finalReportRunDialog != null) {
                            finalReportRunDialog.close();
                        }
                    }
                });
            }
        });

        // The method returns at once; the thread above handles the wait and the cleanup.
        thread.start();
    }

    /**
     * Removes trials from the list in place, and each filter applies only when its select flag
     * property is true. The checks run in order: session type, test type, condition, start date,
     * end date, not recorded, no local data. A trial that fails a check, or throws during one, is
     * removed.
     */
    public static void filterTrials(ArrayList<Trial> trials) {
        final Iterator<Trial> it = trials.iterator();

        while (it.hasNext()) {
            final Trial trial = it.next();

            // The property manager is read for every trial, so each filter uses the current
            // property values.
            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_select_session_type")) {
                final String sessionType = MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "trial_filter_session_type");
                try {
                    // An exact, case-sensitive match is needed; a null session or type throws, and
                    // the catch removes the trial.
                    if (trial.getSession().getType().equals(sessionType) == false) {
                        it.remove();
                        continue;
                    }
                } catch (final Exception ex) {
                    it.remove();
                    LoggingUtil.logError("Exception encountered comparing trial's session name to filtered session type", ex);
                    continue;
                }
            }

            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_select_trial_type")) {
                final String testType = MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "trial_filter_trial_type");
                try {
                    if (trial.getTestDefinition().getTestName().equals(testType) == false) {
                        it.remove();
                        continue;
                    }
                } catch (final Exception ex) {
                    it.remove();
                    LoggingUtil.logError("Exception encountered comparing test name to filtered test type", ex);
                    continue;
                }
            }

            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_select_condition_type")) {
                final String conditionType = MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "trial_filter_condition_type");
                try {
                    // The label must equal the property exactly: test "Walk" with condition "Dual"
                    // gives "Walk (Dual)", and condition "default" gives just "Walk".
                    final String testName = trial.getTestDefinition().getTestName();
                    final String conditionName = trial.getTestDefinition().getConditionName();
                    String testLabel = testName;
                    if (conditionName.equals("default") == false) {
                        testLabel += " (" + conditionName + ")";
                    }

                    if (testLabel.equals(conditionType) == false) {
                        it.remove();
                        continue;
                    }
                } catch (final Exception ex) {
                    it.remove();
                    LoggingUtil.logError("Exception encountered comparing test condition to filtered test condition", ex);
                    continue;
                }
            }

            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_select_start_date")) {
                final String startDate = MobilityLabPropertyManager.getInstance().getPropertyValue(
                        "trial_filter_start_date");
                try {
                    // The property holds epoch milliseconds. Trials strictly earlier are removed
                    // and one at exactly that time is kept; a value that does not parse removes
                    // every trial, because each one fails the parse.
                    final long epoch = Long.parseLong(startDate);

                    if (trial.getDate().getTime() < epoch) {
                        it.remove();
                        continue;
                    }
                } catch (final NumberFormatException ex) {
                    it.remove();
                    LoggingUtil.logError("Could not parse trial filter start date: " + startDate, ex);
                    continue;
                }
            }

            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_select_end_date")) {
                final String endDate = MobilityLabPropertyManager.getInstance().getPropertyValue("trial_filter_end_date");
                try {
                    final long epoch = Long.parseLong(endDate);

                    // Trials strictly later than the end time are removed, so the bounds are
                    // inclusive.
                    if (trial.getDate().getTime() > epoch) {
                        it.remove();
                        continue;
                    }
                } catch (final NumberFormatException ex) {
                    it.remove();
                    LoggingUtil.logError("Could not parse trial filter end date: " + endDate, ex);
                    continue;
                }
            }

            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_incomplete")) {
                try {
                    // Trials that were never recorded are dropped, and a warning is logged with
                    // the trial's display name.
                    if (trial.recorded() == false) {
                        it.remove();
                        LoggingUtil.logWarning("Trial excluded from export because it was not started: " + trial.displayName());
                        continue;
                    }
                } catch (final Exception ex) {
                    it.remove();
                    LoggingUtil.logError("Exception encountered while filtering incomplete trials", ex);
                    continue;
                }
            }

            if (MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("trial_filter_no_data")) {
                try {
                    // Three checks run in turn: the upload must exist, its file name must not be
                    // empty, and the file must be local in the monitor data folder.
                    if (trial.getDataUpload() == null) {
                        it.remove();
                        LoggingUtil.logWarning("Trial excluded from export because DataUpload member was null: " + trial.displayName());
                        continue;
                    }

                    final String fileName = trial.getDataUpload().getFileName();
                    if (fileName.isEmpty()) {
                        it.remove();
                        LoggingUtil.logWarning("Trial excluded from export because file name was empty: " + trial.displayName());
                        continue;
                    }

                    final IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
                    final String monitorDataFolder = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath) + File.separator + MONITOR_DATA_FOLDER;
                    if (trial.getDataUpload().isDataIsLocal(monitorDataFolder) == false) {
                        LoggingUtil.logWarning("Trial excluded from export because the raw data file was not present: "
                                + trial.displayName());
                        it.remove();
                    }
                } catch (final Exception ex) {
                    it.remove();
                    LoggingUtil.logError("Exception encountered while filtering incomplete trials", ex);
                    continue;
                }
            }

            // Reached for each trial that no earlier check skipped with continue, so properties
            // are saved once per such trial.
            MobilityLabPropertyManager.getInstance().saveProperties();
        }
    }

    /**
     * Zips folderPath into folderPath plus ".zip" in a Job scheduled on the display thread. The
     * calling thread then blocks in join, and an interruption is only printed.
     */
    public static void compressFolder(final Shell activeShell, final String folderPath) {
        final Job job = new Job("Compressing Export") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Compressing output", IProgressMonitor.UNKNOWN);
                    // The source folder is deleted only when zipFile returns true, so a failed zip
                    // leaves the export in place.
                    if (ZipUtil.zipFile(folderPath, folderPath + ".zip") == true) {
                        FileUtil.deleteDirectory(new File(folderPath));
                    }
                } catch (final Exception e1) {
                    // Any exception ends in a warning dialog, and the Job still returns OK_STATUS.
                    MessageDialog.openWarning(activeShell, "Report Info", "Error encountered while compressing the export folder. ");
                }

                return Status.OK_STATUS;
            }
        };

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                job.schedule();
            }
        });

        try {
            job.join();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }
}
