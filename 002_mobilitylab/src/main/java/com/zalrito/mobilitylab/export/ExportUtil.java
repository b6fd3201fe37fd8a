/*
 * Exports trial data for a chosen scope (whole graph, study, subject, session, single trial or
 * study protocol) into a folder of CSV files, copied HDF recordings, XML/JSON metadata and audit
 * logs. doExport drives the whole run. gatherTrialsWithProgress fills a shared trial list and
 * leaves the base object in the ReturnStatus, filterTrialsWithProgress sorts and prunes that same
 * list, and a permission check follows. Each enabled output is then produced in a fixed order,
 * most of them as a started JobToken that is joined before the next one begins, with optional
 * compression last. Progress is broadcast as EXPORT message events carrying RUNNING, CANCELED or
 * COMPLETED. The two static lists of unresolvable lookup keys are shared by the resolve methods
 * and are cleared at the start of each export, which bounds how often lookup failures are logged.
 */
package com.zalrito.mobilitylab.export;

import au.com.bytecode.opencsv.CSVWriter;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecordType;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CachingMap;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.entity.Io;
import cc.alcina.framework.entity.ObjectUtil;
import cc.alcina.framework.entity.SEUtilities;
import cc.alcina.framework.entity.persistence.CommonPersistenceProvider;
import cc.alcina.framework.entity.projection.GraphProjections;
import cc.alcina.framework.entity.transform.DomainTransformEventPersistent;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;
import cc.alcina.framework.entity.util.Csv;
import cc.alcina.framework.entity.util.JaxbUtils;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;
import cc.alcina.framework.servlet.servlet.search.DomainSearchHandler;

import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.ArrayUtil;
import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.JSONPath;
import com.zalrito.common.jvm.util.MathUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.StringUtil;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.common.jvm.util.ZipUtil;
import com.zalrito.common.util.AppContext;
import com.zalrito.common.util.CrossAppProvider;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.export.CsvExportType;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.export.GraphScope;
import com.zalrito.mobilitylab.cs.jobsbridge.JobDispatcher;
import com.zalrito.mobilitylab.cs.jobsbridge.JobToken;
import com.zalrito.mobilitylab.cs.logic.MobilityLabPermissionsManagerExtensions;
import com.zalrito.mobilitylab.cs.misc.search.DomainTransformEventInfo;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.norms.MetricNorm;
import com.zalrito.mobilitylab.cs.persistent.AuthenticationSessionImpl;
import com.zalrito.mobilitylab.cs.persistent.ClientInstanceImpl;
import com.zalrito.mobilitylab.cs.persistent.FileNameFormatter;
import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.search.domaintransformeventinfo.DomainTransformEventInfoSearchDefinition;
import com.zalrito.mobilitylab.j2seentities.DomainTransformEventPersistentImpl;
import com.zalrito.mobilitylab.j2seentities.DomainTransformRequestPersistentImpl;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.totsp.gwittir.client.ui.Renderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import ncsa.hdf.object.h5.H5File;
import ncsa.hdf.object.h5.H5Group;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registered as a singleton in the Alcina registry, although the export entry points are static
 * and callers use them without an instance.
 */
@Registration.Singleton
public class ExportUtil {

  /**
   * Embedded in the first base header, so every compact and verbose CSV carries a format tag: with
   * "7" the first header cell reads "CSV.7 | Subject Group". Changing it changes that header text
   * for any consumer that matches on it.
   */
  static final String CSV_VERSION = "7";

  /**
   * Seventeen headers for the per-trial base columns written by toCompactCSV and toVerboseCSV.
   * Their order must match the baseColumns and baseValues arrays built there, which list the same
   * seventeen fields in the same sequence; adding a header without adding a value shifts every
   * later column.
   */
  static final String[] BASE_HEADERS =
      { "CSV." + CSV_VERSION + " | Subject Group", "Subject Public ID", "Subject First Name",
        "Subject Last Name", "Subject Date of Birth", "Subject Height (cm)", "Subject Sex",
        "Record Date/Time", "Condition", "File Name", "Trial Duration", "Trial Notes",
        "Analysis Log", "Analysis Version", "Analysis Status", "Confirmation Status",
        "Confirmation Reason" };

  /**
   * Leading cells of each detailed-metric row. Its length of five is also the column offset at
   * which per-iteration values start in writeDetailedMetrics and at which annotation start times
   * start in writeAnnotations, so changing its length moves both.
   */
  static final String[] DETAILED_METRIC_HEADERS =
      { "Measure", "Normative Mean", "Normative StDev", "Mean", "StDev" };

  /**
   * Header text used when OptionalColumn.EXTERNAL_ID is requested; both optional headers are
   * appended after the base headers in the order the caller's list gives.
   */
  static final String EXTERNAL_ID_HEADER = "External ID";

  static final String NUMBER_WITHIN_SESSION_HEADER = "Trial Number Within Session";

  /**
   * Name of the single root element of the DOM document built by exportXML; every ModelXMLUtils
   * call appends its output beneath this element.
   */
  public static final String ROOT_ELEMENT_NAME = "MobilityLabExport";

  private static final boolean fixDOBBoundary = false;

  /**
   * Passed as the NaN flag to every MathUtil.getStringToDecimalPrecision call in this class, so
   * changing it changes how NaN metric, duration and asymmetry values appear in all CSV outputs at
   * once.
   */
  public static final boolean treatNanAsEmptyString = true;

  static Logger logger = LoggerFactory.getLogger(ExportUtil.class);

  /**
   * Caps how many distinct analysis error keys resolveAnalysisErrorString logs per export; once
   * the list holds 20 keys no further failures are logged or recorded.
   */
  static final int maxUnresolveableAnalysisErrorLogEntries = 20;

  /**
   * Bound used by resolveConfirmationStatusReason when deciding whether to log and record another
   * unresolved status.reason pair.
   */
  static final int maxUnresolveableConfirmationStatusLogEntries = 20;

  /**
   * Shared static state: keys already reported as unresolvable, so each failing key is logged once
   * per export rather than once per trial. doExport clears both lists before gathering trials;
   * direct callers of the resolve methods keep whatever earlier runs left behind.
   */
  static List<String> unresolveableAnalysisErrorStrings = new ArrayList<String>();

  static List<String> unresolveableConfirmationStatusStrings = new ArrayList<String>();

  /**
   * Projects the passed base object for the current user. If there is no access, the export is
   * cancelled and an exception is thrown.
   *
   * @param baseObject
   * @param exportDef
   *
   * @return the projected base object
   */
  private static <T extends MxEntity> T checkAccess(T baseObject,
      ExportContentDefinition exportDef) {
    // Callers keep the projected object returned here, not the argument. A null projection is
    // treated as no access: the CANCELED event is sent before throwing so listeners can end the
    // export state even though the exception escapes the gather job.
    baseObject = GraphProjections.defaultProjections().project(baseObject);
    if (baseObject == null) {
      MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      throw Ax.runtimeException("No access to export object - %s : %s/%s",
          exportDef.getGraphScope(), exportDef.getBaseObjectId(),
          exportDef.getBaseObjectLocalId());
    }
    return baseObject;
  }

  /**
   * Check trials for missing recording data
   *
   * @param trials
   * @param warningMessage
   * @param trialsWithData
   * @param trialsWithoutData
   */
  private static void checkForMissingFiles(List<Trial> trials, StringBuilder warningMessage,
      List<Trial> trialsWithData, List<Trial> trialsWithoutData) {
    for (Iterator<Trial> it = trials.iterator(); it.hasNext();) {
      Trial trial = it.next();
      // The source path is the monitor data folder joined with the upload's file name, the same
      // path exportRecordingData recomputes when copying.
      String recordingDataFilePath = ExportSupport.get().getMonitorDataFolderPath() + File.separator
          + trial.getDataUpload().getFileName();
      File recordingDataFile = new File(recordingDataFilePath);
      if (!recordingDataFile.exists()) {
        warningMessage.append('\n' + "\u2022 " + trial.getTestDefinition().getTestName()
            + " trial from " + trial.provideDateString() + ": " + recordingDataFile.getName());
        trialsWithoutData.add(trial);
      } else {
        trialsWithData.add(trial);
      }
    }
  }

  /**
   * Check trials for missing joint data files
   *
   * @param trials
   * @param warningMessage
   * @param jointAngleDataFiles
   */
  private static List<Trial> checkForMissingJointDataFiles(List<Trial> trials,
      StringBuilder warningMessage, List<File> jointAngleDataFiles) {
    // Only trials whose analysis file exists in the analysis output folder contribute, each adding
    // its File to jointAngleDataFiles. exportJointDataHdf ignores the returned list and instead
    // compares the size of jointAngleDataFiles with the trial count to decide whether files are
    // missing.
    List<Trial> missingFiles = new ArrayList<Trial>();
    for (Iterator<Trial> it = trials.iterator(); it.hasNext();) {
      Trial trial = it.next();
      String analysisFileName = trial.provideAnalysisFileName();
      String analysisFilePath =
          ExportSupport.get().getAnalysisOutputFolderPath() + File.separator + analysisFileName;
      File analyisFile = new File(analysisFilePath);
      if (analyisFile.exists()) {
        if (!analyisFile.exists()) {
          warningMessage.append('\n' + "\u2022 " + trial.getTestDefinition().getTestName()
              + " trial from " + trial.provideDateString() + ": " + analyisFile.getName());
          missingFiles.add(trial);
        } else {
          jointAngleDataFiles.add(analyisFile);
        }
      }
    }
    return missingFiles;
  }

  /**
   * Zip a folder containing export objects
   *
   * @param folderPath
   *
   * @return the job token which will compress the files
   **/
  public static JobToken compressFolder(String folderPath) {
    // The archive is written beside the folder as "<folder>.zip", and the folder is deleted only
    // when ZipUtil reports success, so a failed zip leaves the uncompressed output in place.
    // Exceptions become a warning, a logged error and an ERROR job status rather than propagating
    // to the caller.
    JobToken token = new JobToken("Compressing Export") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          this.notifyBegin("Compressing output");
          if (ZipUtil.zipFolderContents(folderPath, folderPath + ".zip")) {
            FileUtil.deleteDirectory(new File(folderPath));
          }
        } catch (Exception ex) {
          this.displayWarning("Report Info",
              "Error encountered while compressing the export folder. ");
          this.logError("Error encountered while compressing the export folder. ", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }

    };
    // Every *WithProgress factory here ends with these two calls: the token is marked as a user
    // job and started before being returned, so callers receive a running job and block on it with
    // join.
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * Runs the whole export on the calling thread. Each step that uses a JobToken is joined before
   * the next starts, so the steps are strictly sequential and share the one trials list.
   * Cancellation is only noticed where returnStatus is checked: after gathering, after recording
   * data, after metric retrieval and after the joint-angle HDF step.
   */
  public static void doExport(ExportContentDefinition exportDef, ReturnStatus returnStatus) {
    // Resetting the shared lists makes the per-key logging cap in the resolve methods start fresh
    // for this export.
    unresolveableAnalysisErrorStrings.clear();
    unresolveableConfirmationStatusStrings.clear();
    List<Trial> trials = new ArrayList<Trial>();
    MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "RUNNING"));
    GraphScope scope = exportDef.getGraphScope();
    ExportContentDefinition.ExportOptions exportOptions = exportDef.getExportOptions();
    // The gather job fills trials and stores the base object in returnStatus. An exception from
    // join is only logged, so the run continues and relies on the cancel and null-base-object
    // checks that follow.
    JobToken gatherJob = gatherTrialsWithProgress(trials, exportDef, returnStatus);
    try {
      gatherJob.join();
    } catch (Exception e) {
      Log.getInstance().logError("Error encountered gathering trials for export", e);
      e.printStackTrace();
    }
    // Set when the user cancelled the gather job; no folder has been created yet, so returning is
    // enough.
    if (returnStatus.cancelled()) {
      MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      return;
    }
    // The base object was placed here by the gather job. Graph scope legitimately has none, while
    // every other scope needs one to name the folder and check permissions.
    MxEntity baseObject = (MxEntity) returnStatus.getReturnObject();
    if (baseObject == null && scope != GraphScope.Graph) {
      String warning = "Could not find base object for export";
      if (exportOptions.isInteractive()) {
        Registry.impl(JobDispatcher.class).displayWarning("Export Error", warning);
      }
      Log.getInstance().logWarning(warning);
      MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      return;
    }
    // Sorts trials by date and applies the export filters in place; a failure here cancels the
    // export because later steps would otherwise run on an unfiltered list.
    JobToken filterJob = filterTrialsWithProgress(trials, exportDef);
    try {
      filterJob.join();
    } catch (Exception e) {
      Log.getInstance().logError("Error encountered filtering trials for export", e);
      e.printStackTrace();
      MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      return;
    }
    // Authorization runs after gathering and filtering. Graph scope on the server needs an admin
    // or a member of "Auditors"; other scopes need export rights on the study reached through
    // HasStudy. A base object that cannot supply a study fails the cast and is reported as "Bad
    // Export Object".
    if (scope == GraphScope.Graph) {
      if (AppContext.isServer() && !(PermissionsManager.get().isAdmin()
          || PermissionsManager.get().isMemberOfGroup("Auditors"))) {
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
        throw new RuntimeException("Not authorized");
      }
    } else {
      Study rootStudy = null;
      try {
        rootStudy = ((HasStudy) baseObject).provideStudy();
      } catch (Exception e) {
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
        throw new RuntimeException("Bad Export Object");
      }
      if (!MobilityLabPermissionsManagerExtensions.canExportStudyData(rootStudy)) {
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
        throw new RuntimeException("Not authorized");
      }
    }
    // This formatter is used only by the fallback folder names below; a custom name format takes
    // precedence when it yields a name.
    SimpleDateFormat nowFilenameSdf =
        Registry.impl(FileNameFormatter.class).getNowDateFormat(exportDef);
    String outputFolderName;
    // Graph scope has no subject or session context, so the custom name is generated without the
    // trial list.
    if (scope == GraphScope.Graph) {
      outputFolderName = Registry.impl(FileNameFormatter.class)
          .generateCustomFileName(exportOptions.getExportFolderNameFormat(), exportDef);
    } else {
      outputFolderName = Registry.impl(FileNameFormatter.class)
          .generateCustomFileName(exportOptions.getExportFolderNameFormat(), exportDef, trials);
    }
    // A null custom name falls back to a generated one. With a product name of "My App" and
    // Subject scope the folder becomes "My_App_Subject_Export_<public ID of the first trial's
    // subject>_<timestamp>"; Study and Graph scopes, or an empty trial list, omit the ID.
    if (outputFolderName == null) {
      String productName =
          CrossAppProvider.getInstance().getProductName().replace(" ", "_");
      if (scope == GraphScope.Study || scope == GraphScope.Graph) {
        // don't include the study name or subject ID
        outputFolderName =
            productName + '_' + scope.name() + "_Export_" + nowFilenameSdf.format(new Date());
      } else {
        if (trials.isEmpty()) {
          outputFolderName =
              productName + '_' + scope.name() + "_Export_" + nowFilenameSdf.format(new Date());
        } else {
          outputFolderName = productName + '_' + scope.name() + "_Export_"
              + trials.get(0).getStudySubject().getPublicID() + '_' + nowFilenameSdf.format(new Date());
        }
      }
    }
    // Sanitizing after both branches means custom and generated names go through the same filename
    // rules before being joined to the parent folder.
    outputFolderName = StringUtil.makeStringFilenameSafe(outputFolderName);
    String outputFolderPath =
        exportDef.getExportOptions().getExportParentFolder() + File.separator + outputFolderName;
    File outputFolder = new File(outputFolderPath);
    // Recording files are copied first. A cancel during copying attempts to delete the output
    // folder and stops the export before any other output is produced.
    if (exportOptions.isIncludeRecordingData()) {
      JobToken job =
          exportRecordingDataWithProgress(exportDef, trials, outputFolderPath, returnStatus);
      try {
        job.join();
      } catch (Exception e) {
        Log.getInstance().logError("Error encountered exporting recording data", e);
        e.printStackTrace();
      }
      if (returnStatus.cancelled()) {
        if (outputFolder.exists()) {
          outputFolder.delete();
        }
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
        return;
      }
    }
    // Metrics are retrieved once, for all the outputs that need them. Metrics-in-metadata alone
    // triggers retrieval here but writes no CSV; the retrieved values are then available to the
    // metadata exports further down.
    if (exportOptions.isIncludeCompactMetricsCsv() || exportOptions.isIncludeVerboseMetricsCsv()
        || exportOptions.isIncludeCompactDataTransfer()
        || exportOptions.isIncludeVerboseDataTransfer()
        || exportOptions.isIncludeMetricsInMetadata()) {
      boolean someMetricsInaccessibleDueToOffline = false;
      //retrieve all metric data now
      returnStatus.clear();
      ExportSupport.get().doRetrieveMetrics(returnStatus, trials);
      if (returnStatus.cancelled()) {
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
        return;
      }
      if (returnStatus.getReturnObject() != null) {
        someMetricsInaccessibleDueToOffline = (boolean) returnStatus.getReturnObject();
      }
      // When some metrics could not be fetched while offline, none of the four metric CSVs is
      // written; the user only gets the warning, and the remaining steps still run.
      if (someMetricsInaccessibleDueToOffline) {
        String warning =
            "Metrics from some or all trials could not be retrieved from the Mobility Exchange server. Make sure you are online.";
        if (exportOptions.isInteractive()) {
          Registry.impl(JobDispatcher.class).displayWarning("Export Warning", warning);
        }
        Log.getInstance().logWarning(warning);
      } else {
        if (trials.isEmpty() && scope != GraphScope.Graph) {
          String warning = "No trials to export CSV results from. Check your export filter settings.";
          if (exportOptions.isInteractive()) {
            Registry.impl(JobDispatcher.class).displayWarning("Export Warning", warning);
          }
          Log.getInstance().logWarning(warning);
        } else {
          // The four metric CSV kinds are separate jobs joined in turn. A failed join dispatches
          // CANCELED but does not return, so later outputs are still produced and listeners can
          // see CANCELED followed by COMPLETED.
          if (exportOptions.isIncludeCompactMetricsCsv()) {
            JobToken job = toCSVwithProgress(exportDef, trials, outputFolderPath, null,
                CsvExportType.SUMMARY_METRICS);
            try {
              job.join();
            } catch (Exception e) {
              Log.getInstance().logError("Error encountered exporting summary CSV", e);
              e.printStackTrace();
              MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
            }
          }
          if (exportOptions.isIncludeVerboseMetricsCsv()) {
            JobToken job = toCSVwithProgress(exportDef, trials, outputFolderPath, null,
                CsvExportType.DETAILED_METRICS);
            try {
              job.join();
            } catch (Exception e) {
              Log.getInstance().logError("Error encountered exporting detailed CSV", e);
              e.printStackTrace();
              MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
            }
          }
          if (exportOptions.isIncludeCompactDataTransfer()) {
            JobToken job = toCSVwithProgress(exportDef, trials, outputFolderPath, null,
                CsvExportType.COMPACT_DATA_TRANSFER);
            try {
              job.join();
            } catch (Exception e) {
              Log.getInstance()
                  .logError("Error encountered exporting compact data transfer (machine readable) format",
                      e);
              e.printStackTrace();
              MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
            }
          }
          if (exportOptions.isIncludeVerboseDataTransfer()) {
            JobToken job = toCSVwithProgress(exportDef, trials, outputFolderPath, null,
                CsvExportType.VERBOSE_DATA_TRANSFER);
            try {
              job.join();
            } catch (Exception e) {
              Log.getInstance()
                  .logError("Error encountered exporting compact data transfer (machine readable) format",
                      e);
              e.printStackTrace();
              MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
            }
          }
        }
      }
    }
    // The joint-angle CSV job is started even when the list is empty; toVerboseCSV then finds no
    // test types and writes nothing, so only the warning is visible.
    if (exportOptions.isIncludeJointAnglesCsv()) {
      if (trials.isEmpty()) {
        String warning = "No selected trials contain joint angle information. ";
        if (exportOptions.isInteractive()) {
          Registry.impl(JobDispatcher.class).displayWarning("Export Warning", warning);
        }
        Log.getInstance().logWarning(warning);
      }
      JobToken job = toCSVwithProgress(exportDef, trials, outputFolderPath, null,
          CsvExportType.JOINT_ANGLES);
      try {
        job.join();
      } catch (Exception e) {
        Log.getInstance().logError("Error encountered exporting joint angles to CSV", e);
        e.printStackTrace();
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      }
    }
    // Joint-angle HDF files are copied as a cancellable job; as with recording data, a cancel
    // attempts to remove the output folder and ends the export.
    if (exportOptions.isIncludeJointAnglesHdf()) {
      if (trials.isEmpty()) {
        String warning = "No selected trials contain joint angle information.";
        if (exportOptions.isInteractive()) {
          Registry.impl(JobDispatcher.class).displayWarning("Export Warning", warning);
        }
        Log.getInstance().logWarning(warning);
      }
      JobToken job =
          exportRecordingJointDataWithProgress(exportDef, trials, outputFolderPath, returnStatus);
      try {
        job.join();
      } catch (Exception e) {
        Log.getInstance().logError("Error encountered exporting joint angles to CSV", e);
        e.printStackTrace();
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      }
      if (returnStatus.cancelled()) {
        if (outputFolder.exists()) {
          outputFolder.delete();
        }
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
        return;
      }
    }
    // XML metadata runs as a joined job, while the structured and audit log exports below run
    // directly on this thread and report their own errors.
    if (exportOptions.isIncludeMetadataXml()) {
      JobToken job = exportXMLWithProgress(exportDef, baseObject, outputFolderPath, trials);
      try {
        job.join();
      } catch (Exception e) {
        Log.getInstance().logError("Error encountered exporting to XML", e);
        e.printStackTrace();
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      }
    }
    // Each enabled structured format writes its own file into the same metadata folder; the base
    // object is null for Graph scope, where the exports read all studies from the domain instead.
    if (exportOptions.isIncludeMetadataJson()) {
      exportStructured(exportDef, baseObject, outputFolderPath, trials,
          StructuredExportType.json);
    }
    if (exportOptions.isIncludeMetadataJaxbXml()) {
      exportStructured(exportDef, baseObject, outputFolderPath, trials,
          StructuredExportType.jaxb_xml);
    }
    if (exportOptions.isIncludeMetadataJaxbJson()) {
      exportStructured(exportDef, baseObject, outputFolderPath, trials,
          StructuredExportType.jaxb_json);
    }
    // A null transform search definition makes exportAuditLogs dump every persisted request rather
    // than the results of a search.
    if (exportOptions.isIncludeAuditLogJson()) {
      exportAuditLogs(exportDef, exportDef.getTransformSearchDefinition(), outputFolderPath,
          AuditLogExportType.JSON);
    }
    if (exportOptions.isIncludeAuditLogCsv()) {
      exportAuditLogs(exportDef, exportDef.getTransformSearchDefinition(), outputFolderPath,
          AuditLogExportType.CSV);
    }
    // Compression runs last so the archive contains every output written above; the folder itself
    // is deleted only after a successful zip.
    if (exportOptions.isCompressData()) {
      JobToken job = compressFolder(outputFolderPath);
      try {
        job.join();
      } catch (Exception e) {
        Log.getInstance().logError("Error encountered exporting recording data", e);
        e.printStackTrace();
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
      }
    }
    // COMPLETED is sent whenever this point is reached, including after steps that only logged
    // errors.
    MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "COMPLETED"));
  }

  /**
   * Builds a detached request graph (request, client instance, authentication session, user)
   * holding only the fields the audit log writers read from a request: id, tag, IP address, and
   * the user's id and name. Nothing here is persisted.
   */
  static DomainTransformRequestPersistentImpl dteiToDtrpi(DomainTransformEventInfo dtei) {
    DomainTransformRequestPersistentImpl rq =
        new DomainTransformRequestPersistentImpl();
    rq.setId(dtei.getRequestId());
    ClientInstanceImpl clientInstance = new ClientInstanceImpl();
    MobilityLabUser user = new MobilityLabUser();
    AuthenticationSessionImpl session = new AuthenticationSessionImpl();
    session.setUser(user);
    clientInstance.setAuthenticationSession(session);
    rq.setClientInstance((clientInstance));
    clientInstance.setIpAddress(dtei.getIpAddress());
    rq.setTag(dtei.getTag());
    user.setId(dtei.getUserId());
    user.setUserName(dtei.getUserName());
    return rq;
  }

  /**
   * Chooses one of three routes. A client where AppContext.isRcp() holds exports its local
   * transform records, unless it is associated with the exchange, which is refused. Elsewhere a
   * null search definition dumps every persisted request in id slices, and otherwise the search
   * results are turned into synthetic requests and written as a single file. Server callers must
   * be admins or members of "Auditors".
   */
  public static void exportAuditLogs(ExportContentDefinition exportDef,
      DomainTransformEventInfoSearchDefinition domainTransformEventInfoSearchDefinition,
      String folderPath, AuditLogExportType outputType) {
    String customFolderName = StringUtil
        .makeStringFilenameSafe(exportDef.getExportOptions().getAuditLogFolderName());
    // The optional subfolder name is sanitized before use, and an empty result leaves the export
    // in the folder passed in.
    if (customFolderName != null && !customFolderName.isEmpty()) {
      folderPath += File.separator + customFolderName;
    }
    if (AppContext.isServer() && !(PermissionsManager.get().isAdmin()
        || PermissionsManager.get().isMemberOfGroup("Auditors"))) {
      throw new RuntimeException("Not authorized");
    }
    if (AppContext.isRcp()) {
      if (AppContext.isAssociatedWithMobilityExchange()) {
        throw new RuntimeException(
            "Please download the audit logs with the Mobility Exchange admin client");
      }
      new LocalLogExporter().export(folderPath, outputType);
    } else {
      // The first element's id from the initial query is taken as the upper bound, and the range
      // is read in slices of 5000 ids, each written to its own file. With a bound of 12000 the
      // slices start at 0, 5000 and 10000, giving AuditLog-0, AuditLog-5000 and AuditLog-10000.
      if (domainTransformEventInfoSearchDefinition == null) {
        List<DomainTransformRequestPersistent> mostRecent = CommonPersistenceProvider.get()
            .getCommonPersistence().getPersistentTransformRequests(0, Integer.MAX_VALUE, null,
                true, false, logger);
        long maxId = mostRecent.get(0).getId();
        int sliceSize = 5000;
        for (int id = 0; id < maxId; id += sliceSize) {
          Ax.out("Loading requests : [%s-%s] of [%s,%s]", id, id + sliceSize, 0, maxId);
          List<DomainTransformRequestPersistent> requests = CommonPersistenceProvider.get()
              .getCommonPersistence().getPersistentTransformRequests(id, id + sliceSize, null,
                  false, false, logger);
          switch (outputType) {
            case JSON:
              writeRequestsAsJson(folderPath, requests, id);
              break;
            case CSV:
              writeRequestsAsCsv(folderPath, requests, id);
              break;
            default:
              throw new UnsupportedOperationException();
          }
        }
        return;
      }
      // Lifting the page size lets a single search call return every matching event.
      domainTransformEventInfoSearchDefinition.setResultsPerPage(Integer.MAX_VALUE);
      ModelSearchResults modelSearchResults =
          DomainSearchHandler.get().searchModel(domainTransformEventInfoSearchDefinition);
      List<? extends DomainTransformEventInfo> rawEvents =
          modelSearchResults.getQueriedResultObjects();
      // The CachingMap creates a synthetic request through dteiToDtrpi the first time a given
      // event-info key is looked up and returns that same request afterwards, so events whose keys
      // are equal share one request.
      CachingMap<DomainTransformEventInfo, DomainTransformRequestPersistentImpl> synthRequests =
          new CachingMap<>(info -> dteiToDtrpi((DomainTransformEventInfo) info));
      List<DomainTransformEventPersistentImpl> list = rawEvents.stream().map(evt -> {
        DomainTransformEventPersistentImpl persistentEvent =
            new DomainTransformEventPersistentImpl();
        // Bean properties are copied first, then the user, owning request and id are set
        // explicitly. Each event is appended to its request's event list here, and that side
        // effect is what the writers read, since they iterate the map's requests rather than the
        // mapped list.
        ObjectUtil.copyBeanProperties(evt, persistentEvent, null, true);
        persistentEvent.setUser(PermissionsManager.get().getUser());
        DomainTransformRequestPersistentImpl rq = synthRequests.get(evt);
        persistentEvent.setDomainTransformRequestPersistent(rq);
        rq.getEvents().add(persistentEvent);
        persistentEvent.setId(evt.getId());
        return persistentEvent;
      }).collect(Collectors.toList());
      Collection<DomainTransformRequestPersistentImpl> requests =
          synthRequests.getMap().values();
      // All synthetic requests go into one file with fromId 0, so a search export is always named
      // AuditLog-0.
      switch (outputType) {
        case JSON:
          writeRequestsAsJson(folderPath, requests, 0);
          break;
        case CSV:
          writeRequestsAsCsv(folderPath, requests, 0);
          break;
      }
    }
  }

  /**
   * Creates copies of joint data files from selected trials to folderName
   *
   * @param exportDef
   * @param trials
   * @param folderPath
   * @param token
   * @param returnStatus
   */
  public static void exportJointDataHdf(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, JobToken token, ReturnStatus returnStatus) {
    // Missing files are detected from counts: with 10 trials and 7 analysis files found, the
    // confirm dialog reports 3 of 10. Without a token no dialog is shown; when nothing was found
    // the copy below is skipped by the empty check, and otherwise every found file is copied.
    int nInitialTrials = trials.size();
    List<File> jointDataFiles = new ArrayList<File>();
    StringBuilder warningMessage = new StringBuilder();
    checkForMissingJointDataFiles(trials, warningMessage, jointDataFiles);
    int nAfterTrials = jointDataFiles.size();
    if (nAfterTrials == 0) {
      if (token != null) {
        String warning = "Joint angle data could not be found for any of the selected trials.";
        if (exportDef.getExportOptions().isInteractive()) {
          token.displayWarning("Export Warning", warning);
        }
        Log.getInstance().logWarning(warning);
        return;
      }
    } else {
      if (nInitialTrials != nAfterTrials && token != null) {
        boolean continueMissingFilesChoice = token.displayConfirm("Export Warning",
            "Recording data could not be found for " + (nInitialTrials - nAfterTrials) + " of "
                + nInitialTrials + " trials. Continue?",
            warningMessage.toString());
        if (!continueMissingFilesChoice) {
          return;
        }
      }
    }
    // Files go into the optional joint-angle subfolder. Existing destinations are not overwritten,
    // and a failed copy is logged while the loop moves on to the next file.
    if (!jointDataFiles.isEmpty()) {
      String customFolderName = exportDef.getExportOptions().getJointAngleFolderName();
      customFolderName = StringUtil.makeStringFilenameSafe(customFolderName);
      if (customFolderName != null && !customFolderName.isEmpty()) {
        folderPath += File.separator + customFolderName;
      }
      File jointDataOutputFolder = new File(folderPath);
      jointDataOutputFolder.mkdirs();
      if (token != null) {
        token.notifyBegin("Exporting joint data files");
      }
      String destPath = jointDataOutputFolder.getAbsolutePath();
      for (File file : jointDataFiles) {
        // Cancellation is checked before each file, so a cancel stops after the current copy and
        // is reported to doExport through returnStatus.
        if (token != null && token.isCanceled()) {
          returnStatus.setCancelled();
          return;
        }
        if (token != null) {
          token.subTask("Copying file " + file.getName());
        }
        String destFilePath = destPath + File.separator + file.getName();
        File destinationFile = new File(destFilePath);
        try {
          boolean useChecksum = false;
          boolean overwriteIfExists = false;
          FileUtil.copyFile(file, destinationFile, useChecksum, overwriteIfExists);
        } catch (IOException e) {
          Log.getInstance().logError("Error encountered copying joint data files", e);
        }
      }
    }
  }

  /**
   * Runs with no token, so there are no dialogs, progress updates or cancellation checks.
   */
  public static void exportJointDataHdf(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, ReturnStatus returnStatus) {
    exportJointDataHdf(exportDef, trials, folderPath, null, returnStatus);
  }

  /**
   * Creates copies of recording files from selected trials to folderName
   *
   * @param exportDef
   * @param trials
   * @param folderPath
   */
  public static void exportRecordingData(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, JobToken token, ReturnStatus returnStatus) {
    // JobDispatcher.notifyMissingFiles decides whether to continue when some recordings are
    // missing, given the counts and the warning text built by checkForMissingFiles; a false result
    // stops before any folder is created.
    int nInitialTrials = trials.size();
    List<Trial> trialsWithData = new ArrayList<Trial>();
    List<Trial> trialsWithoutData = new ArrayList<Trial>();
    StringBuilder warningMessage = new StringBuilder();
    checkForMissingFiles(trials, warningMessage, trialsWithData, trialsWithoutData);
    int nAfterTrials = trialsWithData.size();
    boolean okToContinue = Registry.impl(JobDispatcher.class).notifyMissingFiles(trials,
        trialsWithoutData, nInitialTrials, warningMessage, nAfterTrials);
    if (!okToContinue) {
      return;
    }
    checkForMissingFiles(trials, warningMessage, trialsWithData, trialsWithoutData);
    if (!trialsWithData.isEmpty()) {
      String customFolderName = exportDef.getExportOptions().getRecordingDataFolderName();
      customFolderName = StringUtil.makeStringFilenameSafe(customFolderName);
      if (customFolderName != null && !customFolderName.isEmpty()) {
        folderPath += File.separator + customFolderName;
      }
      File recordingDataOutputFolder = new File(folderPath);
      recordingDataOutputFolder.mkdirs();
      if (token != null) {
        token.notifyBegin("Exporting recording data files");
      }
      String destPath = recordingDataOutputFolder.getAbsolutePath();
      // The source path is recomputed from the trial's upload name, matching the path
      // checkForMissingFiles found to exist.
      for (Trial trial : trialsWithData) {
        String recordingDataFilePath = ExportSupport.get().getMonitorDataFolderPath()
            + File.separator + trial.getDataUpload().getFileName();
        File recordingDataFile = new File(recordingDataFilePath);
        if (token != null && token.isCanceled()) {
          returnStatus.setCancelled();
          return;
        }
        if (token != null) {
          token.subTask("Copying file " + recordingDataFile.getName());
        }
        // A custom format yields the stem and ".h5" is appended, so a result of "S01_Walk" becomes
        // "S01_Walk.h5". Without a custom name the upload's own file name is kept, or an empty
        // name when the trial has none.
        String fileName =
            Registry.impl(FileNameFormatter.class).generateCustomFileName(
                exportDef.getExportOptions().getRecordingDataFileNameFormat(), exportDef,
                trial);
        if (fileName == null) {
          fileName = (trial.getDataUpload() != null
                  && trial.getDataUpload().getFileName() != null) ?
              trial.getDataUpload().getFileName() :
              "";
        } else {
          fileName += ".h5";
        }
        fileName = StringUtil.makeStringFilenameSafe(fileName);
        String destFilePath = destPath + File.separator + fileName;
        File destinationFile = new File(destFilePath);
        try {
          boolean useChecksum = false;
          boolean overwriteIfExists = false;
          FileUtil.copyFile(recordingDataFile, destinationFile, useChecksum, overwriteIfExists);
        } catch (IOException e) {
          Log.getInstance().logError("Error encountered copying recording data files", e);
        }
      }
    }
  }

  public static void exportRecordingData(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, ReturnStatus returnStatus) {
    exportRecordingData(exportDef, trials, folderPath, null, returnStatus);
  }

  /**
   * Progress total is the trial count. Any exception from the copy is logged and turns into an
   * ERROR status, which doExport only sees if it inspects the token; cancellation is passed back
   * through returnStatus.
   */
  public static JobToken exportRecordingDataWithProgress(ExportContentDefinition exportDef,
      List<Trial> trials, String folderPath, ReturnStatus returnStatus) {
    JobToken token = new JobToken("Exporting Recording Data") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          this.notifyBegin("Exporting recording data", trials.size());
          exportRecordingData(exportDef, trials, folderPath, this, returnStatus);
        } catch (Exception ex) {
          this.logError("Error encountered exporting to HDF", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * Same wrapper pattern as the recording export, driving exportJointDataHdf with this token so
   * its warning and confirm dialogs and cancellation checks are active.
   */
  public static JobToken exportRecordingJointDataWithProgress(ExportContentDefinition exportDef,
      List<Trial> trials, String folderPath, ReturnStatus returnStatus) {
    JobToken token = new JobToken("Exporting Joint Angle Data") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          this.notifyBegin("Exporting joint angle data", trials.size());
          exportJointDataHdf(exportDef, trials, folderPath, this, returnStatus);
        } catch (Exception ex) {
          this.logError("Error encountered exporting joint angle data", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * Writes the metadata of the export's base object (or of the whole graph) in the given
   * structured format.
   **/
  public static void exportStructured(ExportContentDefinition exportDef, MxEntity reportObject,
      String folderPath, List<Trial> trials, StructuredExportType structuredExportType) {
    // The file name comes from the JSON name format, with ".json" appended to a custom name or a
    // per-scope default such as "StudyMetadata.json". For the json format the scope chooses what
    // to serialize: a list of maps for every study in Graph scope, or the base object's own JSON
    // map otherwise.
    GraphScope analysisScope = exportDef.getGraphScope();
    String outputFileName = Registry.impl(FileNameFormatter.class)
        .generateCustomFileName(exportDef.getExportOptions().getJsonFileNameFormat(), exportDef,
            trials);
    String customFolderName = exportDef.getExportOptions().getMetadataFolderName();
    if (customFolderName != null && !customFolderName.isEmpty()) {
      folderPath += File.separator + StringUtil.makeStringFilenameSafe(customFolderName);
    }
    try {
      Object toSerialize = null;
      if (reportObject != null) {
        List list = Stream.of(reportObject).collect(Collectors.toList());
      }
      switch (analysisScope) {
        case Graph:
          if (outputFileName == null) {
            outputFileName = "GraphMetadata.json";
          } else {
            outputFileName += ".json";
          }
          toSerialize = Domain.stream(Study.class)
              .map(study -> ((Study) study).generateJsonMap(true, exportDef.getExportOptions()))
              .collect(Collectors.toList());
          List list = Domain.stream(Study.class).collect(Collectors.toList());
          break;
        case Study:
          if (outputFileName == null) {
            outputFileName = "StudyMetadata.json";
          } else {
            outputFileName += ".json";
          }
          toSerialize =
              ((Study) reportObject).generateJsonMap(true, exportDef.getExportOptions());
          break;
        case Subject:
          if (outputFileName == null) {
            outputFileName = "SubjectMetadata.json";
          } else {
            outputFileName += ".json";
          }
          toSerialize =
              ((StudySubject) reportObject).generateJsonMap(true, exportDef.getExportOptions());
          break;
        case Session:
          if (outputFileName == null) {
            outputFileName = "SessionMetadata.json";
          } else {
            outputFileName += ".json";
          }
          toSerialize =
              ((Session) reportObject).generateJsonMap(true, exportDef.getExportOptions());
          break;
        case Trial:
          if (outputFileName == null) {
            outputFileName = "TrialMetadata.json";
          } else {
            outputFileName += ".json";
          }
          toSerialize = ((Trial) reportObject).generateJsonMap(exportDef.getExportOptions());
          break;
      }
      new File(folderPath).mkdirs();
      String structured = null;
      // Only the json format uses the map built above; jaxb_xml and jaxb_json serialize the entity
      // itself through its JAXB annotations. For jaxb_xml the name's ".json" suffix becomes ".xml"
      // (for example "StudyMetadata.xml"), while jaxb_json keeps the ".json" name.
      switch (structuredExportType) {
        case json:
          ObjectMapper mapper = new ObjectMapper();
          structured =
              mapper.writerWithDefaultPrettyPrinter().writeValueAsString(toSerialize);
          break;
        case jaxb_xml:
          structured = JaxbUtils.xmlSerialize(reportObject);
          outputFileName = outputFileName.replace(".json", ".xml");
          break;
        case jaxb_json:
          mapper = new ObjectMapper();
          AnnotationIntrospector introspector =
              new JaxbAnnotationIntrospector(mapper.getTypeFactory());
          mapper.setAnnotationIntrospector(introspector);
          structured =
              mapper.writerWithDefaultPrettyPrinter().writeValueAsString(reportObject);
          break;
      }
      // For both JAXB formats an entity base object also gets an XML schema generated from its
      // entity class. The resolver ignores the suggested file name and always returns the one path
      // computed from the output name by swapping ".json" for ".xsd".
      switch (structuredExportType) {
        case jaxb_xml:
        case jaxb_json:
          if (reportObject instanceof Entity) {
            String schemaPath = folderPath + File.separator + outputFileName.replace(".json", ".xsd");
            SchemaOutputResolver resolver = new SchemaOutputResolver() {
              @Override
              public Result createOutput(String namespaceURI, String suggestedFileName)
                  throws IOException {
                File file = new File(schemaPath);
                StreamResult result = new StreamResult(file);
                result.setSystemId(file.toURI().toURL().toString());
                return result;
              }
            };
            JAXBContext jaxbContext = JAXBContext.newInstance(reportObject.entityClass());
            jaxbContext.generateSchema(resolver);
          }
          break;
      }
      // The serialized text is written after any schema generation, into the metadata folder that
      // mkdirs created above.
      Io.write().string(structured).toPath(folderPath + File.separator + outputFileName);
    } catch (Exception ex) {
      // Errors are logged and shown to the user rather than rethrown, so doExport carries on with
      // the next output. An empty localized message is replaced by the stack trace so the dialog
      // always has detail.
      Log.getInstance().logError(
          "Error encountered exporting " + structuredExportType.toString() + " data", ex);
      String message = ex.getLocalizedMessage();
      if ((message == null || message.isEmpty()) && ex != null) {
        message = StringUtil.getStackTraceAsString(ex);
      }
      Registry.impl(JobDispatcher.class).displayError("Error",
          "A problem was encountered exporting your metadata to the "
              + structuredExportType.toString() + " format", message);
    }
  }

  /**
   * Writes the metadata of the export's base object (or of the whole graph) as XML.
   **/
  public static void exportXML(ExportContentDefinition exportDef, MxEntity reportObject,
      String folderPath, List<Trial> trials) {
    // Builds one DOM document under the ROOT_ELEMENT_NAME root and lets ModelXMLUtils append the
    // scope's content, or studyProtocolExportXML for StudyProtocol scope. The file name follows
    // the same pattern as exportStructured with ".xml": a custom stem with ".xml" appended, or a
    // per-scope default such as "SessionMetadata.xml".
    GraphScope graphScope = exportDef.getGraphScope();
    String outputFileName = Registry.impl(FileNameFormatter.class)
        .generateCustomFileName(exportDef.getExportOptions().getXmlFileNameFormat(), exportDef,
            trials);
    String customFolderName = exportDef.getExportOptions().getMetadataFolderName();
    if (customFolderName != null && !customFolderName.isEmpty()) {
      folderPath += File.separator + StringUtil.makeStringFilenameSafe(customFolderName);
    }
    try {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.newDocument();
      Element root = doc.createElement(ROOT_ELEMENT_NAME);
      doc.appendChild(root);
      switch (graphScope) {
        case Graph:
          if (outputFileName == null) {
            outputFileName = "GraphMetadata.xml";
          } else {
            outputFileName += ".xml";
          }
          // Graph scope writes every study in the domain. Checked exceptions are wrapped so they
          // can leave the lambda and reach the outer catch, which reports the whole XML export as
          // failed.
          Domain.stream(Study.class).forEach(study -> {
            try {
              ModelXMLUtils.studyToXML((Study) study, doc, root, trials,
                  exportDef.getExportOptions());
            } catch (Exception e) {
              throw new WrappedRuntimeException(e);
            }
          });
          break;
        case Study:
          if (outputFileName == null) {
            outputFileName = "StudyMetadata.xml";
          } else {
            outputFileName += ".xml";
          }
          ModelXMLUtils.studyToXML((Study) reportObject, doc, root, trials,
              exportDef.getExportOptions());
          break;
        case Subject:
          if (outputFileName == null) {
            outputFileName = "SubjectMetadata.xml";
          } else {
            outputFileName += ".xml";
          }
          ModelXMLUtils.studySubjectToXML((StudySubject) reportObject, doc, root, trials,
              exportDef.getExportOptions());
          break;
        case Session:
          if (outputFileName == null) {
            outputFileName = "SessionMetadata.xml";
          } else {
            outputFileName += ".xml";
          }
          ModelXMLUtils.sessionToXML((Session) reportObject, doc, root, trials,
              exportDef.getExportOptions());
          break;
        case Trial:
          if (outputFileName == null) {
            outputFileName = "TrialMetadata.xml";
          } else {
            outputFileName += ".xml";
          }
          ModelXMLUtils.trialToXML((Trial) reportObject, doc, root, exportDef.getExportOptions());
          break;
        case StudyProtocol:
          if (outputFileName == null) {
            outputFileName = "StudyProtocol.xml";
          } else {
            outputFileName += ".xml";
          }
          studyProtocolExportXML((Study) reportObject, doc, root, exportDef.getExportOptions());
          break;
      }
      // The document is written only after the whole tree is built, so a failure in any part
      // leaves no XML file behind.
      XmlUtilCommon.persistXMLToDirectory(folderPath + File.separator + outputFileName, doc);
    } catch (Exception ex) {
      Log.getInstance().logError("Error encountered exporting XML data", ex);
      String message = ex.getLocalizedMessage();
      if ((message == null || message.isEmpty()) && ex != null) {
        message = StringUtil.getStackTraceAsString(ex);
      }
      Registry.impl(JobDispatcher.class)
          .displayError("Error", "A problem was encountered exporting your metadata to the XML format",
              message);
    }
  }

  public static JobToken exportXMLWithProgress(ExportContentDefinition exportDef,
      MxEntity reportObject, String folderPath, List<Trial> trials) {
    JobToken token = new JobToken("Exporting XML Metadata") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          this.notifyBegin("Exporting XML Metadata");
          exportXML(exportDef, reportObject, folderPath, trials);
        } catch (Exception ex) {
          this.logError("Error encountered exporting XML metadata", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * Removes trials in place through the iterator. Each filter that rejects a trial removes it and
   * skips the rest. The order is session type, test type, condition, start and end date,
   * invisibility, site user qualification and test site. A trial whose session type, test type or
   * condition comparison throws is removed and logged, not kept.
   */
  public static void filterTrials(List<Trial> trials, ExportContentDefinition exportDef) {
    ExportContentDefinition.TrialFilters filters = exportDef.getTrialFilters();
    for (Iterator<Trial> it = trials.iterator(); it.hasNext();) {
      Trial trial = it.next();
      // Session Type
      if (filters.isSessionTypeSelected()) {
        String sessionType = filters.getSessionType();
        try {
          if (!trial.getSession().getType().equals(sessionType)) {
            it.remove();
            continue;
          }
        } catch (Exception ex) {
          it.remove();
          Log.getInstance()
              .logError(
                  "Exception encountered comparing trial's session name to filtered session type",
                  ex);
          continue;
        }
      }
      // Test Type
      if (filters.isTestTypeSelected()) {
        String testType = filters.getTestType();
        try {
          if (!trial.getTestDefinition().getTestName().equals(testType)) {
            it.remove();
            continue;
          }
        } catch (Exception ex) {
          it.remove();
          Log.getInstance().logError("Exception encountered comparing test name to filtered test type", ex);
          continue;
        }
      }
      // Condition Type
      if (filters.isConditionTypeSelected()) {
        String conditionType = filters.getConditionType();
        try {
          String conditionName = trial.getTestDefinition().getConditionName();
          if (!conditionName.equals(conditionType)) {
            it.remove();
            continue;
          }
        } catch (Exception ex) {
          it.remove();
          Log.getInstance()
              .logError("Exception encountered comparing test condition to filtered test condition",
                  ex);
          continue;
        }
      }
      // Start date
      if (filters.isStartDateSelected()) {
        // Date bounds are inclusive, since before and after are strict: a trial recorded exactly
        // at the start or end date is kept. Only NumberFormatException is caught around these
        // comparisons; any other exception leaves the loop and reaches the job wrapper's catch.
        Date startDate = filters.getStartDate();
        try {
          if (trial.getDate().before(startDate)) {
            it.remove();
            continue;
          }
        } catch (NumberFormatException ex) {
          it.remove();
          Log.getInstance().logError("Could not parse trial filter start date: " + startDate, ex);
          continue;
        }
      }
      // End date
      if (filters.isEndDateSelected()) {
        Date endDate = filters.getEndDate();
        try {
          if (trial.getDate().after(endDate)) {
            it.remove();
            continue;
          }
        } catch (NumberFormatException ex) {
          it.remove();
          Log.getInstance().logError("Could not parse trial filter end date: " + endDate, ex);
          continue;
        }
      }
      // Invisible Status
      if (!exportDef.getExportOptions().isIncludeInvisibleTrials()) {
        if (trial.hasInvisibleStatus()) {
          it.remove();
          continue;
        }
      }
      // Qualification Data
      if (!exportDef.getExportOptions().isIncludeSiteUserQualificationData()) {
        // Check name of Session against names of protocols to see if this is a site user qualification session and exclude if it matches
        String sessionName = trial.getSession().getType();
        // A session counts as site user qualification when its type equals the name of a protocol
        // of the trial's study that is flagged as site user qualification; such trials are dropped
        // unless that data is requested.
        ProtocolDefinition qualificationProtocol = trial.getStudy().provideProtocolDefinitions()
            .stream().filter(protocol -> protocol.provideIsSiteUserQualification()
                && protocol.getName().equals(sessionName)).findFirst().orElse(null);
        if (qualificationProtocol != null) {
          it.remove();
          continue;
        }
      }
      // Test site data
      if (!exportDef.getExportOptions().isIncludeTestSiteData()) {
        // Trials whose subject belongs to a test site are dropped unless test site data is
        // requested; a subject without a site is kept.
        Site site = trial.provideStudySubject().provideSite();
        if (site != null && site.provideTestSite()) {
          it.remove();
          continue;
        }
      }
    }
  }

  /**
   * Filter the trials according to export settings
   *
   * @param trials
   * @param exportDef
   *
   * @return the job token which will update the trials
   **/
  public static JobToken filterTrialsWithProgress(List<Trial> trials,
      ExportContentDefinition exportDef) {
    // Sorting happens before filtering and applies to every scope, so later outputs, including the
    // order of test types, follow trial date. Trial scope skips the filters, so an explicitly
    // requested trial is exported regardless of filter settings.
    JobToken token = new JobToken("Filtering trials") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          // Sort the list
          Collections.sort(trials, new Trial.TrialDateComparator());
          if (exportDef.getGraphScope() != GraphScope.Trial) {
            filterTrials(trials, exportDef);
          }
        } catch (Exception ex) {
          this.logError("Error encountered filtering trials for export", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * For each trial whose subject has a date of birth and whose current user may write that subject
   * (per the ObjectPermissions write rule on StudySubject), it computes the DOB rounded up to the
   * next whole UTC day and prints both values. For example 82,800,000 ms becomes (82,800,000 +
   * 86,399,999) / 86,400,000 = 1 day, that is 86,400,000 ms; a value already on a day boundary is
   * unchanged.
   */
  public static JobToken fixDOBWithProgress(List<Trial> trials) {
    JobToken token = new JobToken("Fixing up DOB's with incorrect timezone") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          this.notifyBegin("Searching for trials with DOB issues", trials.size());
          String dateFormatString = "yyyyMMdd-HHmmssz";
          SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);
          sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
          for (Trial trial : trials) {
            Date dob = trial.getStudySubject().getDateOfBirth();
            if (dob == null) {
              continue;
            }
            ObjectPermissions op =
                Reflections.at(StudySubject.class).annotation(ObjectPermissions.class);
            boolean hasPermission =
                PermissionsManager.get().isPermitted(trial.getStudySubject(), op.write());
            if (!hasPermission) {
              Log.getInstance().logWarning("User does not have permission to update subject: "
                  + trial.getStudySubject().getPublicID());
              continue;
            }
            System.out.println("Date before modification: " + sdf.format(dob));
            long millisPerDay = TimeUnit.DAYS.toMillis(1);
            long inputMillis = dob.getTime();
            long daysRoundedUp = (inputMillis + millisPerDay - 1) / millisPerDay;
            Date correctedDate = new Date(daysRoundedUp * millisPerDay);
            System.out.println("Date after modification: " + sdf.format(correctedDate));
          }
        } catch (Exception ex) {
          this.logError("Error encountered populating timezone data on trial", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * Returns null for null. Formatting through ZoneId.of("UTC"), a region id rather than
   * ZoneOffset.UTC, makes ISO_DATE_TIME append the bracketed zone id after the offset, so values
   * end in "Z[UTC]".
   */
  public static String formatDateAsIso8601(Date date) {
    if (date == null) {
      return null;
    }
    ZonedDateTime zdt = ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC"));
    return DateTimeFormatter.ISO_DATE_TIME.format(zdt);
  }

  /**
   * Formats the UTC calendar day as "yyyy-MM-dd"; parseDateAsUtc_yyyyMMdd reads that form back as
   * UTC midnight, so a round trip drops the time of day.
   */
  public static String formatDateAsUtc_yyyyMMdd(Date date) {
    if (date == null) {
      return null;
    }
    ZonedDateTime zdt = ZonedDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC"));
    return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(zdt);
  }

  /**
   * Populates a list of trials based on the graph scope from the export definition and passed model
   * object or objects
   *
   * @param trials the list of Trial to populate [in/out]
   * @param exportDef the export definition to which to refer for graph scope [in]
   * @param returnStatus after job is complete, contains the model object returned by graph scope
   *        [out]
   * @return the job token which will gather the trials
   */
  @SuppressWarnings("unchecked")
  public static JobToken gatherTrialsWithProgress(List<Trial> trials,
      ExportContentDefinition exportDef, ReturnStatus returnStatus) {
    JobToken token = new JobToken("Gathering trials for export") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          MxEntity baseObject = null;
          GraphScope scope = exportDef.getGraphScope();
          if (scope != null) {
            switch (scope) {
              case Graph:
                Collection<Study> studies = Domain.asList(Study.class);
                for (Study study : studies) {
                  trials.addAll(study.provideTrials());
                }
                break;
              case Study:
                baseObject = ModelProvider.getInstance().getStudy(exportDef.getBaseObjectId(),
                    exportDef.getBaseObjectLocalId());
                baseObject = checkAccess(baseObject, exportDef);
                trials.addAll(((Study) baseObject).provideTrials());
                break;
              case Subject:
                baseObject =
                    ModelProvider.getInstance().getStudySubject(exportDef.getBaseObjectId(),
                        exportDef.getBaseObjectLocalId());
                baseObject = checkAccess(baseObject, exportDef);
                trials.addAll(((StudySubject) baseObject).provideTrials());
                break;
              case Session:
                baseObject = ModelProvider.getInstance().getSession(exportDef.getBaseObjectId(),
                    exportDef.getBaseObjectLocalId());
                baseObject = checkAccess(baseObject, exportDef);
                trials.addAll(((Session) baseObject).provideTrials());
                break;
              case Trial:
                baseObject = ModelProvider.getInstance().getTrial(exportDef.getBaseObjectId(),
                    exportDef.getBaseObjectLocalId());
                baseObject = checkAccess(baseObject, exportDef);
                trials.add((Trial) baseObject);
                break;
              case StudyProtocol:
                baseObject = ModelProvider.getInstance().getStudy(exportDef.getBaseObjectId(),
                    exportDef.getBaseObjectLocalId());
                baseObject = checkAccess(baseObject, exportDef);
                break;
            }
          }
          if (isCanceled()) {
            returnStatus.setCancelled();
          }
          returnStatus.setReturnObject(baseObject);
        } catch (Exception ex) {
          this.logError("Error encountered exporting to CSV", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  @SuppressWarnings("unused")
  private static String getConditionVariable(String testType, String condition) {
    String key = testType + ":" + condition;
    switch (key) {
      case "Walk:2-Minute":
        return "TestTypesUtil.WALK_2_MINUTE";
      case "Walk:Open Ended":
        return "TestTypesUtil.WALK_OPEN_ENDED";
      case "Sway:Feet Together, Eyes Closed, Firm Surface":
        return "TestTypesUtil.SWAY_FEET_TOGETHER_EYES_CLOSED_FIRM_SURFACE";
      case "Sway:Feet Together, Eyes Closed, Foam Surface":
        return "TestTypesUtil.SWAY_FEET_TOGETHER_EYES_CLOSED_FOAM_SURFACE";
      case "Sway:Tandem Feet, Eyes Closed, Firm Surface":
        return "TestTypesUtil.SWAY_TANDEM_FEET_EYES_CLOSED_FIRM_SURFACE";
      case "Sway:Tandem Feet, Eyes Closed, Foam Surface":
        return "TestTypesUtil.SWAY_TANDEM_FEET_EYES_CLOSED_FOAM_SURFACE";
      case "Sway:Feet Apart, Eyes Open, Firm Surface":
        return "TestTypesUtil.SWAY_FEET_APART_EYES_OPEN_FIRM_SURFACE";
      case "Sway:Feet Apart, Eyes Open, Foam Surface":
        return "TestTypesUtil.SWAY_FEET_APART_EYES_OPEN_FOAM_SURFACE";
      case "Sway:Feet Apart, Eyes Closed, Firm Surface":
        return "TestTypesUtil.SWAY_FEET_APART_EYES_CLOSED_FIRM_SURFACE";
      case "Sway:Feet Apart, Eyes Closed, Foam Surface":
        return "TestTypesUtil.SWAY_FEET_APART_EYES_CLOSED_FOAM_SURFACE";
      case "Sway:One Foot, Eyes Closed, Firm Surface":
        return "TestTypesUtil.SWAY_ONE_FOOT_EYES_CLOSED_FIRM_SURFACE";
      case "Sway:One Foot, Eyes Closed, Foam Surface":
        return "TestTypesUtil.SWAY_ONE_FOOT_EYES_CLOSED_FOAM_SURFACE";
      case "360 Degree Turn:1x":
        return "TestTypesUtil.TURN_1X";
      case "Sit to Stand:5x":
        return "TestTypesUtil.SIT_TO_STAND_5X";
      case "Sit to Stand7m Walkway":
        return "TestTypesUtil.SAW_7M";
      case "TUG:3m Walkway":
        return "TestTypesUtil.TUG_3M_WALKWAY";
      case "TUG:7m Walkway":
        return "TestTypesUtil.TUG_3M_WALKWAY";
    }
    return condition;
  }

  /**
   * Sorts the caller's array in place, which prctile depends on, and returns 100 entries where
   * index p - 1 holds the p-th percentile.
   */
  public static Double[] getPercentilesFromNorms(Double[] norms) {
    Arrays.sort(norms);
    Double[] percentiles = new Double[100];
    for (int percentile = 1; percentile <= 100; percentile++) {
      percentiles[percentile - 1] = prctile(norms, percentile);
    }
    return percentiles;
  }

  /**
   * @return a list of unique test names
   */
  public static List<String> getTrialTestTypes(List<Trial> trials) {
    // Keeps each test name once, in order of first appearance; since trials are sorted by date by
    // then, this is the order of each type's earliest trial. Trials without a test definition are
    // skipped, and the resulting order decides the order in which CSV files are written.
    List<String> testTypes = new ArrayList<String>();
    for (Trial trial : trials) {
      if (trial.getTestDefinition() != null) {
        String testType = trial.getTestDefinition().getTestName();
        if (!testTypes.contains(testType)) {
          testTypes.add(testType);
        }
      }
    }
    return testTypes;
  }

  /**
   * Parses a strict "yyyy-MM-dd" string as midnight UTC and returns null for null; malformed text
   * throws DateTimeParseException to the caller.
   */
  public static Date parseDateAsUtc_yyyyMMdd(String dateString) throws DateTimeParseException {
    if (dateString == null) {
      return null;
    }
    LocalDate localDate = DateTimeFormatter.ofPattern("yyyy-MM-dd").parse(dateString,
        LocalDate::from);
    ZonedDateTime zdt = localDate.atStartOfDay(ZoneId.of("UTC"));
    return Date.from(zdt.toInstant());
  }

  /**
   * Only the local date-time fields are kept through LocalDateTime::from, so any offset present in
   * the string is parsed but not applied before SEUtilities converts the result to a Date.
   */
  public static Date parseIso8601Date(String dateString) throws DateTimeParseException {
    if (dateString == null) {
      return null;
    }
    return SEUtilities
        .toOldDate(DateTimeFormatter.ISO_DATE_TIME.parse(dateString, LocalDateTime::from));
  }

  /**
   * Treats sorted value i as lying at percentile 100 * (i + 0.5) / n, clamps below the first
   * position and above the last, and interpolates linearly in between. With data {10, 20, 30, 40}
   * the positions are 12.5, 37.5, 62.5 and 87.5; percent 50 lies halfway from 37.5 to 62.5, giving
   * 20 + 0.5 * 10 = 25, and percent 10 returns 10.
   */
  public static Double prctile(Double[] data, int percent) {
    double nValues = data.length;
    if (percent <= (100. * (0.5 / nValues))) {
      return data[0];
    }
    if (percent >= (100. * ((nValues - 0.5) / nValues))) {
      return data[data.length - 1];
    }
    double lowPercentile = 0;
    for (int i = 0; i < data.length; i++) {
      double percentile = 100. * ((i + 1 - 0.5) / nValues);
      if (percentile == percent) {
        return data[i];
      }
      if (percentile > percent) {
        double interp = (percent - lowPercentile) / (percentile - lowPercentile);
        double value = data[i - 1] + interp * (data[i] - data[i - 1]);
        return value;
      }
      lowPercentile = percentile;
    }
    return data[data.length - 1];
  }

  /**
   * Attempts to look up an analysis error string (e.g. "error_descriptions.EXO701_missing_base_data.Short
   * Message") for a given trial, using that trial's properties map. Falls back to the key itself if
   * no message is found. Returns an empty string for an empty key, or for developer messages that
   * are not to be exported on the server or when associated with Mobility Exchange.
   */
  public static String resolveAnalysisErrorString(ExportContentDefinition exportDef, Trial trial,
      String errorKey, JobToken token) {
    if (errorKey == null || errorKey.isEmpty()) {
      return "";
    }
    // Both lookup maps are JSON strings kept in the study's properties, so resolution can differ
    // between trials of different studies.
    String analysisErrorMapString =
        trial.provideStudy().properties().provideAnalysisErrorMap();
    String integrityConstraintErrorMapString =
        trial.provideStudy().properties().provideIntegrityConstraintErrorMap();
    // The JSON path begins with the default locale's three-letter language code, so an English
    // default with key K looks up "eng.K.Short Message" and "eng.K.Recipient".
    Locale locale = Locale.getDefault();
    String localeString = locale.getISO3Language();
    String message = "";
    String recipient = "";
    try {
      message = (String) new JSONPath(localeString + "." + errorKey + ".Short Message")
          .getWithin(analysisErrorMapString).get();
      recipient = (String) new JSONPath(localeString + "." + errorKey + ".Recipient")
          .getWithin(analysisErrorMapString).get();
    } catch (Exception e) {
      // Any exception from the analysis error map lookups falls back to the integrity constraint
      // map. When that fails too, the key is logged at most once and only while fewer than the
      // capped number of keys have been recorded, and only when a token is present.
      try {
        message = (String) new JSONPath(localeString + "." + errorKey + ".Short Message")
            .getWithin(integrityConstraintErrorMapString).get();
        recipient = (String) new JSONPath(localeString + "." + errorKey + ".Recipient")
            .getWithin(integrityConstraintErrorMapString).get();
      } catch (Exception e2) {
        if (unresolveableAnalysisErrorStrings
            .size() < maxUnresolveableAnalysisErrorLogEntries && !unresolveableAnalysisErrorStrings
            .contains(errorKey)) {
          if (token != null) {
            token.logError(
                "Could not find analysisErrorMap or integrityConstraintErrorMap lookup for locale: "
                    + localeString + " key: " + errorKey, e2);
          }
          unresolveableAnalysisErrorStrings.add(errorKey);
        }
      }
    }
    // On the server, or when associated with the exchange, messages whose recipient is "Developer"
    // become empty unless developer messages are requested; resolveAnalysisLog then drops the
    // entry entirely.
    if ((AppContext.isServer() || AppContext.isAssociatedWithMobilityExchange()) && !exportDef
        .getExportOptions().isIncludeDeveloperMessages() && recipient.equals("Developer")) {
      return "";
    }
    // When nothing was found the raw key is returned, so an unresolved entry still shows something
    // meaningful in the export.
    if (message == null || message.isEmpty()) {
      message = errorKey;
    }
    return message;
  }

  /**
   * Uses a default ExportContentDefinition and no token, so lookup failures are not logged and the
   * developer-message option takes its default value.
   */
  public static String resolveAnalysisErrorString(Trial trial, String errorKey) {
    ExportContentDefinition exportDef = new ExportContentDefinition();
    return resolveAnalysisErrorString(exportDef, trial, errorKey, null);
  }

  /**
   * Returns the trial's resolved log messages as "type::message" entries joined by ":::"
   */
  public static String resolveAnalysisLog(ExportContentDefinition exportDef, Trial trial,
      JobToken token) {
    // Resolves each log key and joins the results as "type::message" separated by ":::". A map of
    // K1 to "Warning" and K2 to "Error", resolving to A and B, yields "Warning::A:::Error::B".
    // Empty resolutions are dropped, and a resolved text that repeats keeps only its first
    // occurrence, in the order the map's key set yields.
    Map<String, String> logMap = trial.provideLogMap();
    String logString = "";
    Set<String> resolvedMessages = new LinkedHashSet<>();// to maintain a consistent log order
    for (String logMessage : logMap.keySet()) {
      String logType = logMap.get(logMessage);
      String resolvedValue = resolveAnalysisErrorString(exportDef, trial, logMessage, token);
      if (resolvedValue.isEmpty() || !resolvedMessages.add(resolvedValue)) {
        continue;
      }
      if (!logString.isEmpty()) {
        logString += ":::";
      }
      logString += logType + "::" + resolvedValue;
    }
    return logString;
  }

  public static String resolveAnalysisLog(Trial trial) {
    ExportContentDefinition exportDef = new ExportContentDefinition();
    return resolveAnalysisLog(exportDef, trial, null);
  }

  public static String resolveConfirmationStatusReason(Trial trial, String statusKey,
      String reasonKey) {
    return resolveConfirmationStatusReason(trial, statusKey, reasonKey, null);
  }

  public static String resolveConfirmationStatusReason(Trial trial, String statusKey,
      String reasonKey, JobToken token) {
    // Either key being null or empty yields an empty reason. The lookup path is "<language
    // code>.<status>.<reason>" in the study's confirmation status map, and a missing entry falls
    // back to the raw reason key.
    if (statusKey == null || statusKey.isEmpty() || reasonKey == null || reasonKey.isEmpty()) {
      return "";
    }
    String confirmationStatusMapString = trial.provideStudy().properties().provideTrialConfirmationStatusMap();
    Locale locale = Locale.getDefault();
    String localeString = locale.getISO3Language();
    String output = "";
    try {
      output = (String) new JSONPath(
          localeString + "." + statusKey + "." + reasonKey).getWithin(confirmationStatusMapString)
          .get();
    } catch (Exception e) {
      // The pair is recorded as "status.reason", so the same reason under different statuses is
      // logged separately.
      if (unresolveableConfirmationStatusStrings
          .size() <= maxUnresolveableConfirmationStatusLogEntries
          && !unresolveableConfirmationStatusStrings.contains(statusKey + "." + reasonKey)) {
        if (token != null) {
          token.logError("Could not find confirmationReason lookup for locale: " + localeString
              + " statusKey: " + statusKey + " reasonKey: " + reasonKey, e);
        }
        unresolveableConfirmationStatusStrings.add(statusKey + "." + reasonKey);
      }
    }
    if (output == null || output.isEmpty()) {
      output = reasonKey;
    }
    return output;
  }

  private static void studyProtocolExportXML(Study study, Document doc, Element root,
      ExportContentDefinition.ExportOptions exportOptions) throws IOException {
    // Writes each visible protocol, then the test definitions they use. distinct() lists a
    // definition shared by several protocols only once, in first-seen order.
    List<ProtocolDefinition> visibleSequences =
        study.provideProtocolDefinitions().stream().filter(s -> s.provideVisible())
            .collect(Collectors.toList());
    List<TestDefinition> testDefinitions = visibleSequences.stream()
        .map(s -> s.provideTestDefinitions()).flatMap(Collection::stream).distinct()
        .collect(Collectors.toList());
    for (ProtocolDefinition pd : visibleSequences) {
      ModelXMLUtils.testSequenceToXML(pd, doc, root, exportOptions);
    }
    ModelXMLUtils.testDefinitionsToXML(testDefinitions, doc, root, exportOptions);
  }

  /**
   * Exports trials to a CSV in compact formatting, with one row per trial. Grouped by study
   * protocol test type
   *
   * @param exportDef
   * @param trials
   * @param folderPath
   *
   * @throws Exception
   */
  public static void toCompactCSV(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath) throws Exception {
    toCompactCSV(exportDef, trials, folderPath, null, null);
  }

  public static void toCompactCSV(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, List<OptionalColumn> optionalColumns) throws Exception {
    toCompactCSV(exportDef, trials, folderPath, optionalColumns, null);
  }

  /**
   * Writes one CSV per test type with one row per trial included in analysis. The header is the
   * base headers, then optional headers, then metric columns, and the value loop further down must
   * emit cells in exactly the same order and count as the header loop, or cells shift under the
   * wrong headers.
   */
  public static void toCompactCSV(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, List<OptionalColumn> optionalColumns, JobToken token) throws Exception {
    boolean includePHI = !exportDef.getExportOptions().isDeIdentify();
    List<String> testTypes = getTrialTestTypes(trials);
    // Cloning keeps the merge of optional headers from touching the shared static array.
    String[] baseHeaders = BASE_HEADERS.clone();
    if (optionalColumns != null && !optionalColumns.isEmpty()) {
      String[] optionalHeaders = new String[optionalColumns.size()];
      for (int i = 0; i < optionalColumns.size(); i++) {
        if (optionalColumns.get(i).equals(OptionalColumn.EXTERNAL_ID)) {
          optionalHeaders[i] = EXTERNAL_ID_HEADER;
        } else if (optionalColumns.get(i).equals(OptionalColumn.NUMBER_WITHIN_SESSION)) {
          optionalHeaders[i] = NUMBER_WITHIN_SESSION_HEADER;
        } else {
          Log.getInstance()
              .logError(
                  "Could not find optional metric export column: " + optionalColumns.get(i));
        }
      }
      baseHeaders =
          (String[]) ArrayUtil.arrayMergeGeneric(new String[][]{baseHeaders, optionalHeaders});
    }
    // All compact CSVs go into the same optional metrics subfolder, which toVerboseCSV also uses
    // for detailed metrics.
    String customFolderName = StringUtil
        .makeStringFilenameSafe(exportDef.getExportOptions().getMetricCsvFolderName());
    if (customFolderName != null && !customFolderName.isEmpty()) {
      folderPath += File.separator + customFolderName;
    }
    // Only trials included in analysis are written. A type with none is skipped before the folder
    // is created, so an export with no eligible trials creates no metrics folder.
    for (String testType : testTypes) {
      List<Trial> trialsOfType = new ArrayList<Trial>();
      for (Trial trial : trials) {
        if (trial.getTestDefinition() != null && trial.getTestDefinition().getTestName()
            .equals(testType) && trial.getIncludeInAnalysis()) {
          trialsOfType.add(trial);
        }
      }
      if (trialsOfType.isEmpty()) {
        continue;
      }
      File exportFolder = new File(folderPath);
      exportFolder.mkdirs();
      if (token != null) {
        token.subTask("Exporting " + testType + " results");
      }
      // Definitions are the "Measure" class for the test type, narrowed by the export options. A
      // failure leaves them null and that type is skipped without a file.
      List<MetricDefinition> metricDefinitions = null;
      try {
        metricDefinitions =
            MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Measure");
        metricDefinitions = exportDef.getExportOptions()
            .filterMetricDefinitionsForExport(metricDefinitions);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (metricDefinitions == null) {
        continue;
      }
      // Sorting by fully qualified display name fixes the column order, which both the header and
      // the value loops depend on.
      Collections.sort(metricDefinitions,
          new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());
      CSVWriter csvWriter = null;
      try {
        // A custom name gets ".csv" appended; otherwise the file is "<test type>_trials.csv", for
        // example "Walk_trials.csv", sanitized before use.
        String outputFileName = Registry.impl(FileNameFormatter.class)
            .generateCustomFileName(exportDef.getExportOptions().getCompactCsvFileNameFormat(),
                exportDef, trialsOfType);
        if (outputFileName == null) {
          outputFileName = testType + "_trials.csv";
        } else {
          outputFileName += ".csv";
        }
        outputFileName = StringUtil.makeStringFilenameSafe(outputFileName);
        // The stream is opened explicitly as UTF-8 so names and notes keep their characters
        // whatever the platform default is.
        Writer fstream = new OutputStreamWriter(
            new FileOutputStream(folderPath + File.separator + outputFileName),
            StandardCharsets.UTF_8);
        csvWriter = new CSVWriter(fstream, ',');
        List<String> metricNames = new ArrayList<String>();
        // For each definition, each side gets one column, or a [mean] and a [std] column when
        // cardinality is MANY. A bilateral MANY metric "Gait - Speed" in "m/s" gives "Gait - Speed
        // L (m/s) [mean]", "… L (m/s) [std]", the same two for R, and, when asymmetry is on, two
        // "Asymmetry (%Diff)" columns: six in all.
        for (MetricDefinition metricDefinition : metricDefinitions) {
          // Construct L and R column headers for bilateral measures
          String[] sides = {""};
          if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) {
            sides = new String[]{" L", " R"};
          }
          for (String side : sides) {
            if (metricDefinition.getCardinality().equals(MetricDefinition.MetricCardinality.MANY)) {
              metricNames.add(metricDefinition.provideQualifiedMetricDisplayName() + side + (
                  metricDefinition.getUnits() != null && !metricDefinition.getUnits().isEmpty() ?
                      " (" + metricDefinition.getUnits() + ")" :
                      "") + " [mean]");
              metricNames.add(metricDefinition.provideQualifiedMetricDisplayName() + side + (
                  metricDefinition.getUnits() != null && !metricDefinition.getUnits().isEmpty() ?
                      " (" + metricDefinition.getUnits() + ")" :
                      "") + " [std]");
            } else {
              metricNames.add(metricDefinition.provideQualifiedMetricDisplayName() + side + (
                  metricDefinition.getUnits() != null && !metricDefinition.getUnits().isEmpty()
                      ?
                      " (" + metricDefinition.getUnits() + ")" :
                      ""));
            }
          }
          if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL && exportDef
              .getExportOptions().isIncludeAsymmetryMetrics()) {
            metricNames.add(
                metricDefinition.provideQualifiedMetricDisplayName() + " Asymmetry (%Diff) [mean]");
            metricNames.add(
                metricDefinition.provideQualifiedMetricDisplayName() + " Asymmetry (%Diff) [std]");
          }
        }
        // nMetrics sizes the value array for every row; the per-trial loop fills exactly this many
        // cells when it mirrors the header rules.
        int nMetrics = metricNames.size();
        String[] metricNamesArray = metricNames.toArray(new String[nMetrics]);
        String[] headers =
            (String[]) ArrayUtil.arrayMergeGeneric(new String[][]{baseHeaders, metricNamesArray});
        csvWriter.writeNext(headers);
        for (Trial trial : trialsOfType) {
          // Date formats are fetched per trial because they depend on the trial; the UTC option
          // overrides only the trial date format, not the date of birth.
          SimpleDateFormat sdfTrial =
              Registry.impl(FileNameFormatter.class).getTrialDateFormat(exportDef, trial);
          SimpleDateFormat sdfDOB =
              Registry.impl(FileNameFormatter.class).getTrialDOBFormat(trial);
          if (exportDef.getExportOptions().isTrialDateFormatUTC()) {
            sdfTrial.setTimeZone(TimeZone.getTimeZone("UTC"));
          }
          String subjectGroup =
              trial.getStudy() != null && trial.getStudy().getName() != null ?
                  trial.getStudy().getName() :
                  "";
          String publicID =
              trial.getStudySubject() != null && trial.getStudySubject().getPublicID() != null ?
                  trial.getStudySubject().getPublicID() :
                  "";
          // Names and date of birth are blanked when de-identifying. Height is written only when
          // its integer part is positive, and sex only when it is not Unspecified.
          String subjectFirstName =
              includePHI & trial.getStudySubject() != null && trial.getStudySubject().getFirstName()
                  != null ?
                  trial.getStudySubject().getFirstName() :
                  "";
          String subjectLastName =
              includePHI & trial.getStudySubject() != null && trial.getStudySubject().getLastName()
                  != null ?
                  trial.getStudySubject().getLastName() :
                  "";
          String subjectDateOfBirth =
              includePHI && trial.getStudySubject().getDateOfBirth() != null ?
                  sdfDOB.format(trial.getStudySubject().getDateOfBirth()) :
                  "";
          String subjectHeight =
              trial.getStudySubject().getHeight() != null && trial.getStudySubject().getHeight()
                  .intValue() > 0 ? String.valueOf(trial.getStudySubject().getHeight()) : "";
          String subjectGender =
              trial.getStudySubject().getGender() != null && !trial.getStudySubject().getGender()
                  .equals(StudySubject.GenderType.Unspecified) ?
                  trial.getStudySubject().getGender().toString() :
                  "";
          String trialDate = trial.getDate() != null ? sdfTrial.format(trial.getDate()) : "";
          String trialCondition = trial.getTestDefinition() != null
              && trial.getTestDefinition().getConditionDisplayName() != null ?
              trial.getTestDefinition().getConditionDisplayName() :
              "";
          String externalId = trial.getExternalId() != null ? trial.getExternalId() : "";
          // Uses the same naming rule as the recording copy, so the File Name column refers to the
          // file exported into the recording folder.
          String fileName =
              Registry.impl(FileNameFormatter.class).generateCustomFileName(
                  exportDef.getExportOptions().getRecordingDataFileNameFormat(), exportDef,
                  trial);
          if (fileName == null) {
            fileName = (trial.getDataUpload() != null
                && trial.getDataUpload().getFileName() != null) ?
                trial.getDataUpload().getFileName() :
                "";
          } else {
            fileName += ".h5";
          }
          Double duration = trial.getDuration();
          String durationStr = "";
          if (duration != null) {
            // Duration is always shown to four decimals, independent of any metric precision.
            durationStr = MathUtil.getStringToDecimalPrecision(duration, 4, treatNanAsEmptyString);
          }
          final String notes = trial.getNotes() != null ? trial.getNotes() : "";
          String log = trial.getLog() != null ? trial.getLog() : "";
          // With lookup keys resolved, the raw log and confirmation reason are replaced by their
          // localized texts; otherwise the stored keys are written as they are.
          if (exportDef.getExportOptions().isResolveLookupKeys()) {
            log = resolveAnalysisLog(exportDef, trial, token);
          }
          Integer analysisVersion = trial.getAnalysisVersion();
          String analysisStatus =
              trial.getAnalysisStatus() == null ? "" : trial.getAnalysisStatus().toString();
          String confirmationStatus =
              trial.getConfirmationStatus() == null ? "" : trial.getConfirmationStatus().toString();
          String confirmationReason =
              trial.getConfirmationStatusString() == null ? "" : trial.getConfirmationStatusString();
          if (exportDef.getExportOptions().isResolveLookupKeys()) {
            confirmationReason =
                resolveConfirmationStatusReason(trial, confirmationStatus, confirmationReason,
                    token);
          }
          // A missing analysis version is written as "0" rather than left blank.
          String version = "0";
          if (analysisVersion != null) {
            version = analysisVersion.toString();
          }
          String[] baseColumns =
              {subjectGroup, publicID, subjectFirstName, subjectLastName, subjectDateOfBirth,
                  subjectHeight, subjectGender, trialDate, trialCondition, fileName, durationStr,
                  notes, log, version, analysisStatus, confirmationStatus, confirmationReason};
          // Optional cells follow the caller's list order, matching the optional headers built
          // above.
          if (optionalColumns != null && !optionalColumns.isEmpty()) {
            String[] optionalCols = new String[optionalColumns.size()];
            for (int i = 0; i < optionalColumns.size(); i++) {
              if (optionalColumns.get(i).equals(OptionalColumn.EXTERNAL_ID)) {
                optionalCols[i] = externalId;
              } else if (optionalColumns.get(i).equals(OptionalColumn.NUMBER_WITHIN_SESSION)) {
                optionalCols[i] = String
                    .valueOf(ModelProvider.getInstance().getTrialNumberWithinSession(trial));
              } else {
                Log.getInstance().logError(
                    "Could not find optional metric export column: " + optionalColumns.get(i));
              }
            }
            baseColumns =
                (String[]) ArrayUtil.arrayMergeGeneric(new String[][]{baseColumns, optionalCols});
          }
          // Mirrors the header loop. A missing metric leaves empty cells but still advances the
          // index, so later columns stay aligned. Left and right value arrays are captured on the
          // way for the asymmetry cells.
          String[] metricValues = new String[nMetrics];
          int iMetric = 0;
          for (MetricDefinition metricDefinition : metricDefinitions) {
            double[] leftValues = null;
            double[] rightValues = null;
            int precision = metricDefinition.getDecimalPrecision();
            // Construct L and R column headers for bilateral measures
            String[] sides = {""};
            if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) {
              sides = new String[]{" L", " R"};
            }
            for (String side : sides) {
              Metric metric = trial
                  .getMetricByGroupAndName(metricDefinition.getGroupName(),
                      metricDefinition.getName() + side);
              String meanValue = "";// default value if not present
              if (metric != null) {
                Double mean = metric.getMean();
                if (side.equals(" L")) {
                  leftValues = metric.provideValues();
                } else if (side.equals(" R")) {
                  rightValues = metric.provideValues();
                }
                meanValue = MathUtil.getStringToDecimalPrecision(mean, precision, treatNanAsEmptyString);
              }
              metricValues[iMetric++] = meanValue;
              if (metricDefinition.getCardinality().equals(MetricDefinition.MetricCardinality.MANY)) {
                String stdValue = "";// default value if not present
                if (metric != null) {
                  Double std = metric.getStd();
                  stdValue = MathUtil.getStringToDecimalPrecision(std, precision, treatNanAsEmptyString);
                }
                metricValues[iMetric++] = stdValue;
              }
            }
            // Asymmetry is the mean and standard deviation of the per-value percent difference
            // between NaN-stripped right and left values, at the metric's precision; when either
            // side is missing both cells are blank.
            if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL && exportDef
                .getExportOptions().isIncludeAsymmetryMetrics()) {
              if (rightValues != null && leftValues != null) {
                double[] percentDiffArray = null;
                percentDiffArray = ArrayUtil.percentDifference(MathUtil.getNonNanArray(rightValues),
                    MathUtil.getNonNanArray(leftValues));
                double meanAsym = ArrayUtil.arrayMean(percentDiffArray);
                double stdAsym = ArrayUtil.arrayStdev(percentDiffArray);
                metricValues[iMetric++] = MathUtil.getStringToDecimalPrecision(meanAsym,
                    precision, treatNanAsEmptyString);
                metricValues[iMetric++] = MathUtil.getStringToDecimalPrecision(stdAsym,
                    precision, treatNanAsEmptyString);
              } else {
                metricValues[iMetric++] = "";
                metricValues[iMetric++] = "";
              }
            }
          }
          String[] row = (String[]) ArrayUtil.arrayMergeGeneric(new String[][]{baseColumns, metricValues});
          csvWriter.writeNext(row);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (csvWriter != null) {
          csvWriter.close();
        }
      }
    }
  }

  /**
   * Runs the CSV export of the given type as a user job.
   *
   * @param exportDef
   * @param trials
   * @param folderPath
   * @param optionalColumns
   * @param exportType
   * @return the job token running the export
   */
  public static JobToken toCSVwithProgress(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, List<OptionalColumn> optionalColumns, CsvExportType exportType) {
    // Maps each CsvExportType to its writer. Detailed metrics and joint angles share toVerboseCSV,
    // and the two data transfer types share ExportDataTransferUtil, differing only in the verbose
    // flag.
    JobToken token = new JobToken("Exporting To CSV") {
      @Override
      public JobToken.JobStatus performJob() {
        try {
          switch (exportType) {
            case SUMMARY_METRICS:
              this.notifyBegin("Exporting metric data");
              toCompactCSV(exportDef, trials, folderPath, optionalColumns, this);
              break;
            case DETAILED_METRICS:
              this.notifyBegin("Exporting detailed metric data");
              toVerboseCSV(exportDef, trials, folderPath, optionalColumns, this, exportType);
              break;
            case COMPACT_DATA_TRANSFER:
              this.notifyBegin("Exporting data transfer (machine readable) CSV data");
              ExportDataTransferUtil
                  .toDataTransferCSV(exportDef, trials, folderPath, this, false);
              break;
            case VERBOSE_DATA_TRANSFER:
              this.notifyBegin("Exporting data transfer (machine readable) CSV data");
              ExportDataTransferUtil.toDataTransferCSV(exportDef, trials, folderPath, this, true);
              break;
            case JOINT_ANGLES:
              this.notifyBegin("Exporting joint angle data");
              toVerboseCSV(exportDef, trials, folderPath, optionalColumns, this, exportType);
              break;
            default:
              break;
          }
        } catch (Exception ex) {
          this.logError("Error encountered exporting to CSV", ex);
          return JobToken.JobStatus.ERROR;
        }
        return JobToken.JobStatus.OK;
      }
    };
    token.userJob();
    token.startJob();
    return token;
  }

  /**
   * Exports a verbose output of analysis metrics or joint angles, one file per trial
   *
   * @param exportDef
   * @param trials
   * @param folderPath
   */
  public static void toVerboseCSV(ExportContentDefinition exportDef, List<Trial> trials,
      String folderPath, List<OptionalColumn> optionalColumns, JobToken monitor,
      CsvExportType exportType) {
    // Writes one CSV per trial. Joint-angle files go into the joint-angle subfolder, detailed
    // metric files into the metrics subfolder shared with the compact CSVs.
    boolean includePHI = !exportDef.getExportOptions().isDeIdentify();
    String customFolderName;
    if (exportType == CsvExportType.JOINT_ANGLES) {
      customFolderName =
          StringUtil.makeStringFilenameSafe(exportDef.getExportOptions().getJointAngleFolderName());
    } else {
      customFolderName =
          StringUtil.makeStringFilenameSafe(exportDef.getExportOptions().getMetricCsvFolderName());
    }
    if (customFolderName != null && !customFolderName.isEmpty()) {
      folderPath += File.separator + customFolderName;
    }
    List<String> testTypes = getTrialTestTypes(trials);
    String[] baseHeaders = BASE_HEADERS.clone();
    if (optionalColumns != null && !optionalColumns.isEmpty()) {
      String[] optionalHeaders = new String[optionalColumns.size()];
      for (int i = 0; i < optionalColumns.size(); i++) {
        if (optionalColumns.get(i).equals(OptionalColumn.EXTERNAL_ID)) {
          optionalHeaders[i] = EXTERNAL_ID_HEADER;
        } else if (optionalColumns.get(i).equals(OptionalColumn.NUMBER_WITHIN_SESSION)) {
          optionalHeaders[i] = NUMBER_WITHIN_SESSION_HEADER;
        } else {
          Log.getInstance()
              .logError(
                  "Could not find optional metric export column: " + optionalColumns.get(i));
        }
      }
      baseHeaders =
          (String[]) ArrayUtil.arrayMergeGeneric(new String[][]{baseHeaders, optionalHeaders});
    }
    for (String testType : testTypes) {
      List<Trial> trialsOfType = new ArrayList<Trial>();
      for (Trial trial : trials) {
        if (trial.getTestDefinition() != null && trial.getTestDefinition().getTestName()
            .equals(testType) && trial.getIncludeInAnalysis()) {
          trialsOfType.add(trial);
        }
      }
      if (trialsOfType.isEmpty()) {
        continue;
      }
      File exportFolder = new File(folderPath);
      exportFolder.mkdirs();
      List<MetricDefinition> eventDefinitions = null;
      List<MetricDefinition> metricDefinitions = null;
      // Only detailed metrics load definitions. Measures are required and a type without them is
      // skipped; events are optional. The monitor must be non-null here, since subTask is called
      // on it without a check.
      if (exportType == CsvExportType.DETAILED_METRICS) {
        monitor.subTask("Exporting " + testType + " results");
        try {
          metricDefinitions =
              MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Measure");
          metricDefinitions = exportDef.getExportOptions()
              .filterMetricDefinitionsForExport(metricDefinitions);
          Collections.sort(metricDefinitions,
              new MetricDefinition.MetricDefinitionByFullyQualifiedDisplayName());
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        try {
          eventDefinitions =
              MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(testType, "Event");
          if (eventDefinitions != null) {
            eventDefinitions = exportDef.getExportOptions()
                .filterMetricDefinitionsForExport(eventDefinitions);
          }
        } catch (Exception e) {
          Log.getInstance().logInfo("No events found for test type " + testType + ".");
        }
        if (metricDefinitions == null) {
          Log.getInstance().logWarning(
              "No metrics found for test type " + testType + ". Skipping detailed CSV export.");
          continue;
        }
      }
      for (Trial trial : trialsOfType) {
        CSVWriter csvWriter = null;
        try {
          // A null custom name falls back to "<formatted trial date>_<test type>_Trial.csv", or
          // "…_Trial_Joint_Angles.csv" for joint angles; a custom name gets ".csv" appended.
          SimpleDateFormat sdfFile =
              Registry.impl(FileNameFormatter.class).getFilenameDateFormat(exportDef, trial);
          SimpleDateFormat sdfTrial =
              Registry.impl(FileNameFormatter.class).getTrialDateFormat(exportDef, trial);
          SimpleDateFormat sdfDOB =
              Registry.impl(FileNameFormatter.class).getTrialDOBFormat(trial);
          if (exportDef.getExportOptions().isTrialDateFormatUTC()) {
            sdfTrial.setTimeZone(TimeZone.getTimeZone("UTC"));
          }
          String filePathName;
          String customFileFormat;
          if (exportType == CsvExportType.JOINT_ANGLES) {
            customFileFormat = exportDef.getExportOptions().getJointAngleCsvFileNameFormat();
          } else {
            customFileFormat = exportDef.getExportOptions().getVerboseCsvFileNameFormat();
          }
          filePathName =
              Registry.impl(FileNameFormatter.class).generateCustomFileName(customFileFormat,
                  exportDef, trial);
          if (filePathName == null) {
            filePathName = sdfFile.format(trial.getDate()) + '_' + testType + "_Trial.csv";
            if (exportType == CsvExportType.JOINT_ANGLES) {
              filePathName =
                  sdfFile.format(trial.getDate()) + '_' + testType + "_Trial_Joint_Angles.csv";
            }
          } else {
            filePathName += ".csv";
          }
          filePathName = StringUtil.makeStringFilenameSafe(filePathName);
          Writer fstream = new OutputStreamWriter(
              new FileOutputStream(folderPath + File.separator + filePathName),
              StandardCharsets.UTF_8);
          csvWriter = new CSVWriter(fstream, ',');

          String subjectGroup =
              trial.getStudy() != null && trial.getStudy().getName() != null ?
                  trial.getStudy().getName() :
                  "";
          String publicID =
              trial.getStudySubject() != null && trial.getStudySubject().getPublicID() != null ?
                  trial.getStudySubject().getPublicID() :
                  "";
          String subjectFirstName =
              includePHI & trial.getStudySubject() != null && trial.getStudySubject().getFirstName()
                  != null ?
                  trial.getStudySubject().getFirstName() :
                  "";
          String subjectLastName =
              includePHI & trial.getStudySubject() != null && trial.getStudySubject().getLastName()
                  != null ?
                  trial.getStudySubject().getLastName() :
                  "";
          String subjectDateOfBirth =
              includePHI && trial.getStudySubject().getDateOfBirth() != null ?
                  sdfDOB.format(trial.getStudySubject().getDateOfBirth()) :
                  "";
          String subjectHeight =
              trial.getStudySubject().getHeight() != null && trial.getStudySubject().getHeight()
                  .intValue() > 0 ? String.valueOf(trial.getStudySubject().getHeight()) : "";
          String subjectGender =
              trial.getStudySubject().getGender() != null && !trial.getStudySubject().getGender()
                  .equals(StudySubject.GenderType.Unspecified) ?
                  trial.getStudySubject().getGender().toString() :
                  "";
          String trialDate = trial.getDate() != null ? sdfTrial.format(trial.getDate()) : "";
          String trialCondition = trial.getTestDefinition() != null
              && trial.getTestDefinition().getConditionDisplayName() != null ?
              trial.getTestDefinition().getConditionDisplayName() :
              "";
          String fileName =
              Registry.impl(FileNameFormatter.class).generateCustomFileName(
                  exportDef.getExportOptions().getRecordingDataFileNameFormat(), exportDef,
                  trial);
          if (fileName == null) {
            fileName = StringUtil.makeStringFilenameSafe((trial.getDataUpload() != null
                && trial.getDataUpload().getFileName() != null) ?
                trial.getDataUpload().getFileName() :
                "");
          } else {
            fileName += ".h5";
          }
          Double duration = trial.getDuration();
          String durationStr = "";
          if (duration != null) {
            durationStr = MathUtil.getStringToDecimalPrecision(duration, 4, treatNanAsEmptyString);
          }
          final String notes = trial.getNotes() != null ? trial.getNotes() : "";
          String log = trial.getLog() != null ? trial.getLog() : "";
          if (exportDef.getExportOptions().isResolveLookupKeys()) {
            log = resolveAnalysisLog(exportDef, trial, monitor);
          }
          Integer analysisVersion = trial.getAnalysisVersion();
          String version = "0";
          if (analysisVersion != null) {
            version = analysisVersion.toString();
          }
          String confirmationStatus =
              trial.getConfirmationStatus() == null ? "" : trial.getConfirmationStatus().toString();
          String analysisStatus =
              trial.getAnalysisStatus() == null ? "" : trial.getAnalysisStatus().toString();
          String confirmationReason =
              trial.getConfirmationStatusString() == null ? "" : trial.getConfirmationStatusString();
          if (exportDef.getExportOptions().isResolveLookupKeys()) {
            confirmationReason = resolveConfirmationStatusReason(trial, confirmationStatus,
                confirmationReason, monitor);
          }
          String[] baseValues =
              {subjectGroup, publicID, subjectFirstName, subjectLastName, subjectDateOfBirth,
                  subjectHeight, subjectGender, trialDate, trialCondition, fileName, durationStr,
                  notes, log, version, analysisStatus, confirmationStatus, confirmationReason};
          if (optionalColumns != null && !optionalColumns.isEmpty()) {
            String[] optionalVals = new String[optionalColumns.size()];
            for (int i = 0; i < optionalColumns.size(); i++) {
              if (optionalColumns.get(i).equals(OptionalColumn.EXTERNAL_ID)) {
                optionalVals[i] = trial.getExternalId();
              } else if (optionalColumns.get(i).equals(OptionalColumn.NUMBER_WITHIN_SESSION)) {
                optionalVals[i] = String
                    .valueOf(ModelProvider.getInstance().getTrialNumberWithinSession(trial));
              } else {
                Log.getInstance().logError(
                    "Could not find optional metric export column: " + optionalColumns.get(i));
              }
            }
            baseValues =
                (String[]) ArrayUtil.arrayMergeGeneric(new String[][]{baseValues, optionalVals});
          }
          // The base section is written vertically, one header and value pair per row, for example
          // "Subject Public ID","S01".
          for (int i = 0; i < baseHeaders.length; i++) {
            String[] out = {baseHeaders[i], baseValues[i]};
            csvWriter.writeNext(out);
          }
          // Iterate over detailed metrics and write to rows
          if (exportType == CsvExportType.DETAILED_METRICS) {
            // Get the maximum number of iterations for an array
            int iMax = 0;
            // iMax is the longest timings array over all measure and event definitions and sides.
            // It sets how many iteration columns every detailed row gets: timings of lengths 3 and
            // 5 give iMax 5 and header numbers "1" to "5".
            List<MetricDefinition> allDefinitions = new ArrayList<>();
            allDefinitions.addAll(metricDefinitions);
            if (eventDefinitions != null) {
              allDefinitions.addAll(eventDefinitions);
            }
            for (MetricDefinition metricDefinition : allDefinitions) {
              String[] sides = {""};
              if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) {
                sides = new String[]{" L", " R"};
              }
              for (String side : sides) {
                Metric metric = trial.getMetricByGroupAndName(metricDefinition.getGroupName(),
                    metricDefinition.getName() + side);
                if (metric == null || metric.provideTimings() == null || metric.provideTimings().length <= iMax) {
                  continue;
                }
                iMax = metric.provideTimings().length;
              }
            }
            // The label row has one cell more than the detailed headers, with "Iteration #" in the
            // last cell only when there are iterations. Iteration numbers are filled only when
            // iMax exceeds one.
            String[] cycleRow = new String[DETAILED_METRIC_HEADERS.length + 1];
            // if there are iterations, label the iteration number column
            if (iMax > 0) {
              cycleRow[DETAILED_METRIC_HEADERS.length] = "Iteration #";
            }
            String[] iterationNumbers = new String[iMax];
            if (iMax > 1) {
              // this number is just for human looks
              for (int i = 0; i < iMax; i++) {
                iterationNumbers[i] = String.valueOf(i + 1);
              }
            }
            csvWriter.writeNext(cycleRow);
            String[] header = (String[]) ArrayUtil.arrayMergeGeneric(
                new String[][]{DETAILED_METRIC_HEADERS, iterationNumbers});
            csvWriter.writeNext(header);
            // Measures are written with their statistics. Events follow after a blank row and an
            // "Event" label without mean and standard deviation, and annotations come last.
            writeDetailedMetrics(exportDef, csvWriter, metricDefinitions, iMax, trial, true);
            // Write events
            if (eventDefinitions != null && !eventDefinitions.isEmpty()) {
              csvWriter.writeNext(new String[0]);
              csvWriter.writeNext(new String[]{"Event"});
              writeDetailedMetrics(exportDef, csvWriter, eventDefinitions, iMax, trial, false);
            }
            writeAnnotations(csvWriter, trial);
          }
          //Joint angle export
          if (exportType == CsvExportType.JOINT_ANGLES) {
            // Joint-angle files hold the base rows and annotations, then the HDF group
            // "/Processed/Joint Angles" converted by JointAngleFile. When the analysis file or the
            // group is missing the trial's file keeps only the earlier rows, and continue still
            // passes through the finally blocks that close the HDF file and the CSV writer.
            writeAnnotations(csvWriter, trial);
            csvWriter.writeNext(new String[0]);
            String analysisFileName = trial.provideAnalysisFileName();
            String analysisFilePath =
                ExportSupport.get().getAnalysisOutputFolderPath() + File.separator
                    + analysisFileName;
            File analyisFile = new File(analysisFilePath);
            if (!analyisFile.exists()) {
              continue;
            }
            H5File analysisH5File = null;
            try {
              analysisH5File = HDFUtils.openFileReadOnly(analysisFilePath);
              H5Group dataset =
                  (H5Group) HDFUtils.findObjectByPath(analysisH5File, "/Processed/Joint Angles");
              // Skip trial if missing
              if (dataset == null) {
                System.out.println("");
                continue;
              }
              JointAngleFile jointAngleFile = new JointAngleFile(analysisH5File);
              jointAngleFile.toCSV(csvWriter);
            } finally {
              analysisH5File.close();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (csvWriter != null) {
              csvWriter.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Writes Annotations from <code>trial</code> at the end of the <code>writer</code>
   *
   * @param writer
   * @param trial
   */
  public static void writeAnnotations(CSVWriter writer, Trial trial) {
    // Writes nothing when there are no annotations. Otherwise a blank row and an "Annotation"
    // label come first, then one row per annotation with its label in the first cell, the next
    // four cells empty, and start times from the sixth cell on.
    List<TrialAnnotation> annotations = trial.provideAnnotations();
    if (annotations.isEmpty()) {
      return;
    }
    writer.writeNext(new String[0]);
    writer.writeNext(new String[]{"Annotation"});
    for (TrialAnnotation annotation : annotations) {
      double[] startTimes = annotation.provideStartTimes();
      String[] row = new String[DETAILED_METRIC_HEADERS.length + startTimes.length];
      row[0] = annotation.getLabel();
      for (int iTime = 0; iTime < startTimes.length; iTime++) {
        row[iTime + DETAILED_METRIC_HEADERS.length] = String.valueOf(startTimes[iTime]);
      }
      writer.writeNext(row);
    }
  }

  /**
   * Writes one row per definition and side: the display name with units, the norm mean and
   * standard deviation (the test-and-condition norm, else the test's default norm), the trial's
   * mean and standard deviation when writeStatistics is set, then the per-iteration values, or
   * timings for "Event" class definitions, from the sixth cell on.
   */
  private static void writeDetailedMetrics(ExportContentDefinition exportDef, CSVWriter writer,
      List<MetricDefinition> metricDefinitions, int iMax, Trial trial,
      boolean writeStatistics) throws Exception {
    for (MetricDefinition metricDefinition : metricDefinitions) {
      String[] sides = {""};
      if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL) {
        sides = new String[]{" L", " R"};
      }
      int precision = metricDefinition.getDecimalPrecision();
      double[] leftValues = null;
      double[] rightValues = null;
      for (String side : sides) {
        String metricName = "";
        metricName =
            metricDefinition.provideQualifiedMetricDisplayName() + side + (metricDefinition
                .getUnits() != null && !metricDefinition.getUnits().isEmpty() ?
                " (" + metricDefinition.getUnits() + ")" :
                "");
        // Rows are 5 + iMax cells wide. Each value sits in its own try, so a value whose index
        // falls past that width is printed to stderr and the rest of the row is still written.
        String[] metricDetails = new String[DETAILED_METRIC_HEADERS.length + iMax];
        int iMetricDetail = 0;
        metricDetails[iMetricDetail++] = metricName;
        Metric metric = trial.getMetricByGroupAndName(metricDefinition.getGroupName(),
            metricDefinition.getName() + side);
        MetricNorm norm = MetricNorm.getNorm(trial.getTestDefinition().getTestName(),
            trial.getTestDefinition().getConditionName(), metricDefinition);
        String meanNormValue = "";// default value if not present
        String stdNormValue = "";// default value if not present
        if (norm == null) {
          norm = MetricNorm.getDefaultNorm(trial.getTestDefinition().getTestName(),
              metricDefinition);
        }
        if (norm != null) {
          Double meanNorm = norm.getMeanNorm();
          Double meanStd = norm.getSdNorm();
          meanNormValue = MathUtil.getStringToDecimalPrecision(meanNorm, precision, treatNanAsEmptyString);
          stdNormValue = MathUtil.getStringToDecimalPrecision(meanStd, precision, treatNanAsEmptyString);
        }
        metricDetails[iMetricDetail++] = meanNormValue;
        metricDetails[iMetricDetail++] = stdNormValue;

        String meanValue = "";// default value if not present
        String stdValue = "";// default value if not present
        if (metric != null && writeStatistics) {
          Double mean = metric.getMean();
          Double std = metric.getStd();
          meanValue = MathUtil.getStringToDecimalPrecision(mean, precision, treatNanAsEmptyString);
          stdValue = MathUtil.getStringToDecimalPrecision(std, precision, treatNanAsEmptyString);
        }
        metricDetails[iMetricDetail++] = meanValue;
        metricDetails[iMetricDetail++] = stdValue;
        // Get left and right values
        if (metric != null) {
          if (side.equals(" L")) {
            leftValues = metricDefinition.getMetricClass().equals("Event") ?
                metric.provideTimings() :
                metric.provideValues();
          } else if (side.equals(" R")) {
            rightValues = metricDefinition.getMetricClass().equals("Event") ?
                metric.provideTimings() :
                metric.provideValues();
          }
        }
        if (metric != null) {
          double[] metricValues = metricDefinition.getMetricClass().equals("Event") ?
              metric.provideTimings() :
              metric.provideValues();
          for (int iVal = 0; iVal < metricValues.length; iVal++) {
            int metricOffset = iVal + DETAILED_METRIC_HEADERS.length;
            try {
              metricDetails[metricOffset] = MathUtil
                  .getStringToDecimalPrecision(metricValues[iVal], precision, treatNanAsEmptyString);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
        writer.writeNext(metricDetails);
      }
      // Write percentage difference
      if (metricDefinition.getSymmetry() == MetricDefinition.MetricSymmetry.BILATERAL && metricDefinition
          .getMetricClass().equals("Measure") && exportDef.getExportOptions()
          .isIncludeAsymmetryMetrics()) {
        String metricName =
            metricDefinition.provideQualifiedMetricDisplayName() + " Asymmetry (%Diff)";
        String[] metricDetails = new String[DETAILED_METRIC_HEADERS.length + iMax];
        int iMetricDetail = 0;
        metricDetails[iMetricDetail++] = metricName;
        metricDetails[iMetricDetail++] = "";// no normative mean
        metricDetails[iMetricDetail++] = "";// no normative std
        int percentDiffPrecision = 2;
        if (rightValues != null && leftValues != null) {
          double[] percentDiffArray = ArrayUtil.percentDifference(MathUtil.getNonNanArray(rightValues),
              MathUtil.getNonNanArray(leftValues));
          double meanAsym = ArrayUtil.arrayMean(percentDiffArray);
          double stdAsym = ArrayUtil.arrayStdev(percentDiffArray);
          metricDetails[iMetricDetail++] = MathUtil
              .getStringToDecimalPrecision(meanAsym, percentDiffPrecision, treatNanAsEmptyString);
          metricDetails[iMetricDetail++] =
              MathUtil.getStringToDecimalPrecision(stdAsym, percentDiffPrecision, treatNanAsEmptyString);
          // Write individual values
          if (metricDefinition.getCardinality().equals(MetricDefinition.MetricCardinality.MANY)) {
            for (int iVal = 0; iVal < percentDiffArray.length; iVal++) {
              int metricOffset = iVal + DETAILED_METRIC_HEADERS.length;
              try {
                metricDetails[metricOffset] = MathUtil
                    .getStringToDecimalPrecision(percentDiffArray[iVal], percentDiffPrecision, treatNanAsEmptyString);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }
        }
        writer.writeNext(metricDetails);
      }
    }
  }

  /**
   * Column name comes from the class's simple name, with StudySubject renamed "Subject" to match
   * the CSV header. The cell holds the display name of the related entity found in the domain, or
   * stays empty when none is found.
   */
  private static <T extends Entity & HasDisplayName> void writeRefCols(Csv.Row row, Class<T> clazz,
      Long relatedEntityId) {
    String simpleName = clazz.getSimpleName();
    if (simpleName.equals("StudySubject")) {
      simpleName = "Subject";
    }
    long id = CommonUtils.lv(relatedEntityId);
    T entity = Domain.find(clazz, id);
    row.set(Ax.format("%s", simpleName), entity == null ? "" : entity.displayName());
  }

  /**
   * One CSV row per event across all requests. Sequence is the persistent id when the event has
   * one, otherwise its event id. The related study, site, subject and trial columns are filled
   * only for the persistent event implementation. The file is AuditLog-<fromId>.csv, and any
   * failure is rethrown wrapped.
   */
  static void writeRequestsAsCsv(String folderPath,
      Collection<? extends DomainTransformRequest> requests, int fromId) {
    Csv cols = new Csv(
        "Sequence,User,Object,Object Id, Property, Type of Change, New Value, Date, Reason for Change, IP Address, Study, Site, Subject, Trial");
    try {
      for (DomainTransformRequest rq : requests) {
        for (DomainTransformEvent evt : rq.getEvents()) {
          Csv.Row row = cols.addRow();
          if (evt instanceof DomainTransformEventPersistent) {
            row.set("Sequence", ((DomainTransformEventPersistent) evt).getId());
          } else {
            row.set("Sequence", evt.getEventId());
          }
          row.set("User", rq.getClientInstance() == null ?
              "" :
              rq.getClientInstance().provideUser().getUserName());
          row.set("Object", evt.getObjectClass().getSimpleName());
          row.set("Object Id", EntityLocator.objectLocator(evt).getId());
          row.set("Property", Ax.blankToEmpty(evt.getPropertyName()));
          row.set("Type of Change", Ax.friendly(evt.getTransformType()));
          row.set("New Value", Ax.blankToEmpty(evt.getNewStringValue()));
          row.set("Date", formatDateAsIso8601(evt.getUtcDate()));
          row.set("Reason for Change", rq.getTag());
          row.set("IP Address", rq.getClientInstance() == null ?
              "" :
              rq.getClientInstance().getIpAddress());
          if (evt instanceof DomainTransformEventPersistentImpl) {
            DomainTransformEventPersistentImpl evtImpl =
                (DomainTransformEventPersistentImpl) evt;
            writeRefCols(row, Study.class, evtImpl.getRelatedStudyId());
            writeRefCols(row, Site.class, evtImpl.getRelatedSiteId());
            writeRefCols(row, StudySubject.class, evtImpl.getRelatedStudySubjectId());
            writeRefCols(row, Trial.class, evtImpl.getRelatedTrialId());
          }
        }
      }
      new File(folderPath).mkdirs();
      Io.write().string(cols.toCsvString())
          .toPath(String.format("%s%sAuditLog-%s.csv", folderPath, File.separator, fromId));
    } catch (Exception e) {
      throw new WrappedRuntimeException(e);
    }
  }

  /**
   * One JSON object per request, written as a single array indented by two spaces to
   * AuditLog-<fromId>.json; failures are rethrown wrapped.
   */
  static void writeRequestsAsJson(String folderPath,
      Collection<? extends DomainTransformRequest> requests, int fromId) {
    JSONArray holder = new JSONArray();
    try {
      for (DomainTransformRequest rq : requests) {
        JSONObject jsonObject = new TransformJsonRepresentations().jsonForm(rq);
        holder.put(jsonObject);
      }
      new File(folderPath).mkdirs();
      Io.write().string(holder.toString(2))
          .toPath(String.format("%s%sAuditLog-%s.json", folderPath, File.separator, fromId));
    } catch (Exception e) {
      throw new WrappedRuntimeException(e);
    }
  }

  /**
   * Selects the serializer in exportStructured: json writes the generated map through Jackson,
   * while jaxb_xml and jaxb_json serialize the entity itself and also emit a schema.
   */
  public enum StructuredExportType {
    json, jaxb_xml, jaxb_json;
  }

  /**
   * Extra per-trial columns appended after the base columns, in the order of the list passed to
   * the CSV writers.
   */
  public enum OptionalColumn {
    EXTERNAL_ID, NUMBER_WITHIN_SESSION;
  }

  /**
   * Callback used for the local audit log route. export stores the destination and format before
   * requesting the applied local transforms. onSuccess rebuilds each request from the record's
   * text and chunk id, copies its protocol version and tag, and writes them all as one file with
   * fromId 0. A failure is rethrown wrapped.
   */
  static class LocalLogExporter implements AsyncCallback<Iterator<DeltaApplicationRecord>> {
    private String folderPath;

    private AuditLogExportType outputType;

    public void export(String folderPath, AuditLogExportType outputType) {
      this.folderPath = folderPath;
      this.outputType = outputType;
      LocalTransformPersistence.get().getTransforms(DeltaApplicationRecordType.LOCAL_TRANSFORMS_APPLIED, this);
    }

    public void onFailure(Throwable caught) {
      throw new WrappedRuntimeException(caught);
    }

    public void onSuccess(Iterator<DeltaApplicationRecord> result) {
      List<DomainTransformRequest> requests = new ArrayList<>();
      while (result.hasNext()) {
        DeltaApplicationRecord dar = result.next();
        DomainTransformRequest rq = DomainTransformRequest.fromString(dar.getText(),
            dar.getChunkUuidString());
        rq.setProtocolVersion(dar.getProtocolVersion());
        rq.setTag(dar.getTag());
        requests.add(rq);
      }
      write(requests);
    }

    public void write(List<DomainTransformRequest> requests) {
      switch (outputType) {
        case JSON:
          writeRequestsAsJson(folderPath, requests, 0);
          break;
        case CSV:
          writeRequestsAsCsv(folderPath, requests, 0);
          break;
        default:
          throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Registered under the ISO-8601 renderer marker so date rendering for log records goes through
   * formatDateAsIso8601, returning null for a null date.
   */
  @Registration.Singleton(LogRecord.ISO_8601_DateRendererMarker.class)
  public static class ISO_8601_DateRendererImpl implements Renderer<Date, String> {
    public String render(Date date) {
      return formatDateAsIso8601(date);
    }
  }

  /**
   * Output format for audit logs, chosen by the JSON or CSV audit log options in doExport.
   */
  enum AuditLogExportType {
    JSON, CSV;
  }
}
