/*
 * Serves the desktop application's embedded web UI and answers its JSON protocol calls. GET
 * requests map the request path to an entry under "content" in the plugin bundle and stream it
 * back. POST requests wait on a shared latch until readyToServeMaster releases it, turn the "type"
 * parameter into a ModelProtocol value, and let ModelProtocolProcessor run the matching handler on
 * the parameter map. Every nested class implements ModelProtocolHandler for exactly one protocol
 * value and is found through its registration annotations. Handlers read request parameters, call
 * the current ViewBase, the model provider or hardware APIs, and return a JSON string, plain text
 * or null. Slow or UI-bound work is moved to new threads or the SWT display thread, so many
 * handlers return before that work has finished.
 */
package com.zalrito.mobilitylab.servlets;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CountingMap;
import cc.alcina.framework.common.client.util.JsonObjectSerializer;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

import com.zalrito.APDMException;
import com.zalrito.Device;
import com.zalrito.DockingStation;
import com.zalrito.common.hdf.util.ApdmHDFFile;
import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.hdf.util.ApdmHDFtoJson;
import com.zalrito.common.hdf.util.HDFUtils;
import com.zalrito.common.jvm.util.ApdmFile;
import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.HdfExportOptions;
import com.zalrito.common.jvm.util.JSONPath;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.util.FeatureList;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolProcessor;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationModel;
import com.zalrito.mobilitylab.hwconfiguration.ConfigurationState;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.util.AnalysisJob;
import com.zalrito.mobilitylab.util.RcpExportUtil;
import com.zalrito.mobilitylab.util.UploadUtil;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.DockingStation_;
import com.zalrito.motionstudio.events.message.MessageDispatcherRcpImpl;
import com.zalrito.motionstudio.models.ApdmFileUtil;
import com.zalrito.motionstudio.servlets.BaseServlet;
import com.zalrito.motionstudio.util.ApdmFileImportUtil;
import com.zalrito.motionstudio.util.CommandHandlerUtil;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.InvocationException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;
import ncsa.hdf.object.Dataset;
import ncsa.hdf.object.h5.H5File;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Static state here, the startup latch and the debug echo bookkeeping, is shared by every instance
 * of this servlet. The nested handlers are static as well and reach the UI only through getView.
 */
public class MobilityLabServlet extends BaseServlet {
	private static final long serialVersionUID = 3758242664087771390L;

	/**
	 * Formats dates as a four-digit year, two-digit month and two-digit day joined by hyphens.
	 */
	public static SimpleDateFormat javascriptDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Counts how often each full debug text (request parameters plus response) has been echoed.
	 * doPost echoes a text only while its count is below three.
	 */
	static CountingMap<String> debuggedCalls = new CountingMap<>();
	/**
	 * Opened lazily by doPost the first time debugging is on, then reused for every later debug
	 * write and flushed after each one.
	 */
	static Writer debugOutputWriter = null;

	/**
	 * Starts at one, so every POST blocks in doPost until readyToServeMaster counts it down. A
	 * CountDownLatch cannot be reset, so after that await returns at once for all later requests.
	 */
	static CountDownLatch waitForService = new CountDownLatch(1);

	/**
	 * Returns a user-facing error text when the hardware state is V2 and the host is Mac OS X 10.5
	 * through 10.10, and null otherwise. The version test is a prefix match: "10.9.5" and
	 * "10.10.3" are rejected, while "10.11.6" and "10.15" start with none of the listed prefixes
	 * and pass. CheckFirmwareProtocolHandler and GetAvailableHardwareProtocolHandler throw with
	 * this text when it is not null.
	 */
	public static String checkOS() {
		// Only the V2 hardware state is checked; any other state skips the OS test and returns
		// null.
		if (Activator.getHardwareState().equals("V2")) {
			String osName = System.getProperty("os.name");
			if (osName.equals("Mac OS X")) {
				String osVersion = System.getProperty("os.version");
				if (osVersion.startsWith("10.10") || osVersion.startsWith("10.9")
						|| osVersion.startsWith("10.8") || osVersion.startsWith("10.7")
						|| osVersion.startsWith("10.6") || osVersion.startsWith("10.5")) {
					return "Versions of Mac OSX before El Capitan (10.11) are not supported. "
							+ "You are running version " + osVersion
							+ ". You must update to OSX El Capitan or later to continue.";
				}
			}

		}
		return null;
	}

	/**
	 * Casts the singleton model provider to the desktop implementation and returns its view. When
	 * there is no view it logs an error and returns null. Handlers treat that null differently:
	 * some skip the work, some throw, and some dereference it inside a try block, so the failure
	 * surfaces as their generic ModelProtocolException. A provider of another ModelProvider type
	 * makes the cast throw ClassCastException.
	 */
	public static ViewBase getView() {
		RCPModelProvider provider = (RCPModelProvider) ModelProvider.getInstance();
		ViewBase view = provider.getView();
		if (view == null) {
			Log.getInstance().logError("AppView returned null");
			return null;
		}
		return view;
	}

	/**
	 * Indicates that the servlet is ready to service requests.
	 */
	public static void readyToServeMaster() {
		// Releasing the latch unblocks every POST already waiting in doPost as well as all later
		// ones. A second call has no further effect.
		waitForService.countDown();
		LoggingUtil.logInfo("App base servlet unblocked");
	}

	/**
	 * Rejects a path that, once made canonical, is neither the base directory nor below it.
	 * Canonical forms resolve ".." segments and symbolic links, so "analysis/../x" resolves
	 * outside "analysis" and fails. Path.startsWith compares whole name elements, so a sibling
	 * folder such as "analysisOld" does not count as inside "analysis". Outside paths raise
	 * ModelProtocolException; a failure to make a path canonical raises IOException.
	 */
	private static void checkInsideDirectory(File baseDir, String filePath)
			throws IOException, ModelProtocolException {
		File base = baseDir.getCanonicalFile();
		File target = new File(filePath).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new ModelProtocolException("File is outside of the data directory.");
		}
	}

	/**
	 * Reads the whole resource as text in the platform default charset and joins its lines without
	 * their line terminators, so a two-line resource "a" and "b" comes back as "ab".
	 */
	protected static String urlToString(URL url) throws IOException {

		InputStream inputUrl = url.openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputUrl));
		StringBuilder outStr = new StringBuilder();

		String line;
		while ((line = reader.readLine()) != null) {
			outStr.append(line);
		}
		reader.close();
		return outStr.toString();
	}

	@Override
	protected void doGet(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws ServletException, IOException {
		// Resolves the request path info against the bundle's content folder, so "/index.html"
		// maps to the bundle entry "content/index.html".
		String urlPath = "content" + aRequest.getPathInfo();
		Bundle bundle = com.zalrito.mobilitylab.Activator.getContext().getBundle();
		URL url = bundle.getEntry(urlPath);

		// A missing entry is answered with 404 and logged, and serveUrl is never reached.
		if (url == null) {
			System.out.println("MobilityLabServlet: Could not find file at URL " + urlPath);
			sendErrorResponse(aResponse, null, HttpServletResponse.SC_NOT_FOUND, "Could not find file at: " + urlPath);
			return;
		}

		// Hands the found entry to the inherited serveUrl, which writes it to the response.
		serveUrl(aResponse, url);
	}

	/**
	 * Blocks until startup is signalled, resolves the protocol type, runs the matching handler
	 * through ModelProtocolProcessor and writes its string result as the response body. When the
	 * debug system property read below is true, each request and its response are also echoed to
	 * standard output and to a file under /tmp.
	 */
	@Override
	protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) {

		try {
			// await has no timeout, so requests that arrive before startup completes wait as long
			// as startup takes. An interruption is rethrown wrapped as an unchecked exception.
			waitForService.await();
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
		// If the container committed the response while this thread was waiting, nothing more can
		// be written, so the request ends without a body.
		if (aResponse.isCommitted()) {
			return;
		}
		String type = aRequest.getParameter("type");
		ModelProtocol requestType;
		// An unknown type name makes valueOf throw IllegalArgumentException, which is answered as
		// a 500 carrying the exception message.
		try {
			requestType = ModelProtocol.valueOf(type);
		} catch (IllegalArgumentException ex) {
			sendErrorResponse(aResponse, ex, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
			return;
		}
		// Boolean.getBoolean reads a JVM system property and is true only when that property
		// equals "true", ignoring case.
		boolean debug = Boolean.getBoolean("apdm.jsprotocol.debug");
		try {
			// The processor picks the handler registered for requestType and returns a result
			// whose json field is the handler's string, possibly null.
			ModelProtocolProcessor.ModelProtocolResult result = new ModelProtocolProcessor()
					.processRequest(requestType, aRequest.getParameterMap(), null);
			String responseJson = result.json;
			if (debug) {
				// The file is created on first use. FileOutputStream without append mode truncates
				// any existing file at that moment, and later writes go to the end.
				if (debugOutputWriter == null) {
					debugOutputWriter = new OutputStreamWriter(new FileOutputStream("/tmp/jsprotocol.txt"),
							"UTF-8");
				}
				// The text lists every parameter name with its values and then the response, so
				// two calls with identical parameters and an identical response give the same key
				// in debuggedCalls.
				String debugMessage = "apdm.jsprotocol.debug\n";
				Set<Map.Entry<String, String[]>> entrySet = aRequest.getParameterMap().entrySet();
				for (Map.Entry<String, String[]> entry : entrySet) {
					debugMessage += Ax.format("%s: %s\n", entry.getKey(), Arrays.asList(entry.getValue()));
				}
				debugMessage += Ax.format("\nresponse:\n%s\n\n", responseJson);

				// Only the first three occurrences of an identical text are echoed. Updating the
				// count and writing to the shared writer happen while holding this servlet
				// instance's lock.
				if (debuggedCalls.countFor(debugMessage) < 3) {
					synchronized (this) {
						debuggedCalls.add(debugMessage);
						System.out.print(debugMessage);
						debugOutputWriter.write(debugMessage);
						debugOutputWriter.flush();
					}
				}
			}
			// The JSON content type is set only for a non-empty body. A null or empty result
			// leaves the content type unset, and sendString writes nothing for null.
			if (responseJson != null && !responseJson.equals("")) {
				aResponse.setContentType("application/json;charset=UTF-8");
			}
			sendString(aResponse, responseJson);
		} catch (ModelProtocolException ex) {
			sendErrorResponse(aResponse, ex, ex.getErrorCode(), ex.getMessage());
		} catch (IOException ex) {
			sendErrorResponse(aResponse, ex, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
		}
	}

	/**
	 * Sends an HTTP error and then logs the message, together with the exception and its stack
	 * trace when one is given. The logging sits in finally, so it runs even when sendError throws;
	 * in that case the IOException is logged first and the original message is logged as well.
	 */
	protected void sendErrorResponse(HttpServletResponse res, Exception ex, int status, String msg) {
		try {
			res.sendError(status, msg);
		} catch (IOException e) {
			Log.getInstance().logError("com.zalrito.mobilitylab", e);
			return;
		} finally {
			if (ex != null) {
				Log.getInstance().logError(msg, ex);
				ex.printStackTrace();
			} else {
				Log.getInstance().logError(msg);
			}
		}
	}

	/**
	 * Works like the four-argument form but without an exception, and logs through LoggingUtil.
	 * The message is logged whether or not sendError succeeds.
	 */
	protected void sendErrorResponse(HttpServletResponse res, int status, String msg) {
		try {
			res.sendError(status, msg);
		} catch (IOException e) {
			LoggingUtil.logError("com.zalrito.mobilitylab", e);
			return;
		} finally {
			LoggingUtil.logError(msg);
		}
	}

	/**
	 * Serializes the map directly onto the response output stream with a new Jackson mapper. No
	 * content type is set here.
	 */
	protected void sendJson(HttpServletResponse aResponse, Map<String, Object> jsonMap)
			throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(aResponse.getOutputStream(), jsonMap);
	}

	/**
	 * Writes content through the response writer; null leaves the body empty.
	 */
	protected void sendString(HttpServletResponse res, String content) throws IOException {
		if (content == null) {
			return;
		}
		res.getWriter().write(content);
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class AddRecordingAnnotationProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.add_recording_annotation;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {				
			final ViewBase view = getView();				
			String annotation = parameterMap.get("annotation")[0];
			if (!annotation.equals("")) {				
				view.addRecordingAnnotation(annotation);
			}
			return null;
		}
	}
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class CancelBufferingProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.cancel_buffering;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			final ViewBase view = getView();
			if (view != null) {
				view.cancelBuffering();
			}
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class CheckedForDockedMonitorsProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.check_for_docked_monitors;
		}
		
		// Opens every attached docking station by index and records the case ID of the device in
		// each station that reports a monitor present. It returns JSON such as
		// {"monitorIsDocked":true,"dockedMonitors":[...]}. Each station is closed in finally
		// before the next one is opened. A failure to count, open, query or close any station
		// aborts the whole request.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			Device d;
			int numDockingStations = 0;
			boolean dockedMonitor;
			try {
				numDockingStations = DockingStation_.getNumAttached();
			} catch (APDMException e) {
				throw new ModelProtocolException("Unable get the number of docking stations.",e);
			}
			dockedMonitor = false;
			List<String> dockedMonitors = new ArrayList<>();
			// With zero docking stations the loop is skipped, and the result reports
			// monitorIsDocked false with an empty list.
			for (int i = 0; i < numDockingStations; i++) {
				DockingStation ds = null;
				try {
					ds = DockingStation_.openByIndex(i);
					if (ds.isMonitorPresent()) {
						d = ds.getAttachedDevice();
						dockedMonitors.add(d.cmd_get_device_case_id());
						System.out.println("Sensor present");
						dockedMonitor = true;
					}
				} catch (Exception ex) {
					throw new ModelProtocolException("Unable to open dock to check for sensor.", ex);
				} finally {
					// ds is still null when openByIndex throws, so close is attempted only on a
					// station that was actually opened.
					if (ds != null) {
						try {
							ds.close();
						} catch (APDMException ex) {
							ex.printStackTrace();
							throw new ModelProtocolException("Unable to close dock.", ex);
						}
					}
				}
			}
			try {
				Map<String, Object> jsonMap = new HashMap<>();
				jsonMap.put("monitorIsDocked", dockedMonitor);
				jsonMap.put("dockedMonitors",dockedMonitors);
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				throw new ModelProtocolException("Failed to write JSON for docked sensor test.", e);
			}
		}
	}	
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class CheckFirmwareProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.check_firmware;
		}

		// Rejects the unsupported Mac OS X versions synchronously, then starts the firmware check
		// on a new thread and returns an empty body at once. The outcome of the check is not part
		// of this response.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String osCheck = checkOS();
				if (osCheck != null) {
					// The OS message is thrown inside the try, so the caller sees it as the cause
					// of the generic "Firmware check failed." error rather than as the top-level
					// message.
					throw new ModelProtocolException(osCheck);
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						ViewBase view = getView();
						if (view != null) {
							// The raw parameter arrays are passed through unchanged, so an absent
							// parameter reaches checkFirmware as null.
							view.checkFirmware(parameterMap.get("performUpgrade"), parameterMap.get("isFromButton"), null);
						}
					}
				}).start();

				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Firmware check failed.", ex);
			}
		}

	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class CreateTrialFromRecordingProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.create_trial_from_recording;
		}

		// Turns an existing recording file into a kept trial for a subject. It validates the file,
		// reads its start time, copies it into the analysis data folder, adds a trial to the
		// subject's default session, saves the trial to files on the UI thread and queues an
		// export. The steps run in that order. Each step stops the request with its own message on
		// failure, and effects of earlier steps, such as the file copy, stay in place.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			String fileName = null;
			long subjectId;
			long subjectLocalId;
			File recordingFile = null;
			String testName = null;
			String conditionName = null;
			Date recordingDate = null;
			StudySubject subject = null;


			// All five parameters must be present. A missing key or a non-numeric ID ends in this
			// catch and is reported as a parse failure.
			try {
				fileName = parameterMap.get("filename")[0];
				subjectId = Long.valueOf(parameterMap.get("subjectId")[0]);
				subjectLocalId = Long.valueOf(parameterMap.get("subjectLocalId")[0]);
				testName = parameterMap.get("testName")[0];
				conditionName = parameterMap.get("conditionName")[0];
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to parse request data.",ex);
			}

			// Check that the recording file is valid
			recordingFile = new File(fileName);
			// Directories and absent paths are rejected before the HDF check, so the HDF test only
			// sees regular files.
			if (!recordingFile.exists() || recordingFile.isDirectory()) {
				throw new ModelProtocolException("Unable to open file at \"" + fileName + "\"");
			}
			if (!ApdmHDFFile.isApdmHDFFile(recordingFile.getAbsolutePath())) {
				throw new ModelProtocolException("The selected file was not a valid APDM inertial recording.");
			}

			// extract the recording date/time from the file
			try {
				// The start time is read for the first case ID in the file and is in microseconds;
				// dividing by 1000 gives the milliseconds Date expects, so 2,500,000 becomes
				// 2,500. A file with no case IDs fails on index 0 and is reported as unreadable
				// time data.
				String[] caseIds = ApdmHDFUtils.getCaseIDs(fileName);
				long microseconds = ApdmHDFUtils.getStartTime(fileName, caseIds[0]);
				recordingDate = new Date(microseconds / 1000);
			} catch (Exception ex) {
				throw new ModelProtocolException("Could not read time data from file.", ex);
			}

			// copy the recording file into the sensor raw data directory
			try {
				File dataDir = new File(AnalysisJob.DATA_FOLDER_PATH);
				// The data folder is created on demand so the copy below has a target.
				if (!dataDir.isDirectory()) {
					dataDir.mkdirs();
				}
				// Skips the copy when the file already sits directly in the data folder, comparing
				// the two absolute path strings.
				if (!recordingFile.getParentFile().getAbsolutePath().equals(dataDir.getAbsolutePath())) {
					FileUtils.copyFileToDirectory(recordingFile, dataDir);
				}
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to copy file into sensor raw data directory.", ex);
			}
			
			Trial trial = null;
			// Holds the single new trial. The variable is effectively final, so the UI runnables
			// below can capture it.
			List<Trial> trials = new ArrayList<>();

			// create a new trial and process as usual
			try {
				final ModelProvider provider = ModelProvider.getInstance();
				subject = provider.getStudySubject(subjectId, subjectLocalId);
				List<Session> sessions = provider.getSessions(subject);
				// Reuses the subject's session whose type equals the provider's default session
				// name and creates one when none exists. That session is selected before the trial
				// is added to it.
				Session defaultSession = sessions.stream().filter(d -> d.getType().equals(provider.getDefaultSessionName())).findFirst().orElse(null);
				if (defaultSession == null) {
					defaultSession = provider.addSession(subject, "", provider.getDefaultSessionName(), false);
				}
				provider.setSelectedSession(defaultSession);
				trial = provider.addTrialToSession(defaultSession, testName, conditionName);
				trials.add(trial);
				provider.setSelectedTrial(trial);
				
				// Marks the new trial as kept, with the date read from the file and the original
				// recording file.
				ModelProvider.getInstance().setTrialStatus(trial, Trial.TrialConfirmationStatus.KEEP, recordingDate, null,
						recordingFile, "");
				
				// Build format string for file name
				String formatString = "";
				// The study's recording-file-name format is tried first. Any failure while reading
				// it is swallowed and treated like an empty result.
				try {
					formatString = (String)new JSONPath("recordingFileNameFormat").getWithin(trial.getStudy().properties().provideRecordingFileNameFormat()).get();
				} catch (Exception ex) {
					
				}
				// Falls back to the application property file_name_format when the study supplies
				// no format.
				if (formatString == null || formatString.isEmpty()) {
					formatString = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");
				}
				final String finalFormatString = formatString;			
				
				
				// syncExec blocks this request thread until the UI thread has saved the trial
				// files. A failure there, including the missing-view RuntimeException, comes back
				// to this thread wrapped by SWT and lands in the catch below.
				Display.getDefault().syncExec(new Runnable() {
				    public void run() {
						ViewBase view = getView();
						if (view == null) {
							throw new RuntimeException("MobilityLabServlet.CreateTrialFromRecordingProtocolHandler view is null");
						}
						view.saveTrialsToFiles(trials, finalFormatString);
				    }
				});
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to create new trial for subject.", ex);
			}
			try {
				// asyncExec only queues the export, so this request returns before the export
				// runs. This catch sees only failures to queue it; errors inside the runnable,
				// including a missing view, happen later on the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						ViewBase view = getView();
						if (view == null) {
							throw new RuntimeException("MobilityLabServlet.CreateTrialFromRecordingProtocolHandler view is null");
						}
						view.exportSubjectData(trials);
					}
				});
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to export subject data.", ex);
			}

			return null;
		}

	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class EditTrialType implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.edit_trial_type;
		}

		// Points an existing trial at the test definition named by testName and conditionName in
		// the selected study, and reanalyses that trial. It then pushes the subject's refreshed
		// JSON to clients as a SUBJECT message.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			long trialId;
			long trialLocalId;
			String testName;
			String conditionName;
			try {
				trialId = Long.valueOf(parameterMap.get("trialId")[0]);
				trialLocalId = Long.valueOf(parameterMap.get("trialLocalId")[0]);
				testName = parameterMap.get("testName")[0];
				conditionName = parameterMap.get("conditionName")[0];
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to parse request data.",ex);
			}
			try {
				ModelProvider provider = ModelProvider.getInstance();
				Trial trial = provider.getTrial(trialId, trialLocalId);
				// The true argument is passed as createStudyEntry. Even so, a null definition
				// aborts the request before the trial is changed.
				boolean createStudyEntry = true;
				TestDefinition testDef = TestTypesUtil.getTestDefinition(provider.getSelectedStudy(), testName,
						conditionName, createStudyEntry);
				if (testDef == null) {
					throw new ModelProtocolException("Unable to edit trial test type. New test definition does not exist.");					
				}
				trial.setTestDefinition(testDef);
				ArrayList<Trial> trials = new ArrayList<>();
				trials.add(trial);
				// getView is dereferenced directly here, so a missing view ends in the generic
				// edit failure after the new definition has already been set on the trial.
				getView().reanalizeTrials(trials);

				MessageDispatcherRcpImpl.cast().dispatchMessageEvent(new MessageEvent(MessageType.SUBJECT,
						trial.provideStudySubject().generateJsonMap(true, new ExportContentDefinition.ExportOptions())));
				
			} catch (ModelProtocolException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to edit trial test type.", ex);
			}
			return null;
		}
	}	
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExchangeChangePasswordProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.exchange_change_password;
		}

		// Forwards the current and new password to the view. Missing parameters, a missing view
		// and view failures all become the one "Failed to change password." error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String currentPassword = parameterMap.get("currentPassword")[0];
				String newPassword = parameterMap.get("newPassword")[0];
				getView().exchangeChangePassword(currentPassword,newPassword);				
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to change password.", ex);
			}
			return null;
		}

	}

	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExchangeLoginProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.exchange_login;
		}

		// Passes the user name and password to the view for the exchange login. Any failure,
		// including a missing parameter, is reported with the same login error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String username = parameterMap.get("username")[0];
				String password = parameterMap.get("password")[0];				
				getView().exchangeLogin(username,password);				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to login to Mobiliy Exchange server", ex);
			}
			return null;
		}

	}
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExchangeLogoutProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.exchange_logout;
		}

		// Asks the view to log out of the exchange connection. Any failure becomes the generic
		// logout error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				getView().exchangeLogout();				
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to logout from Mobiliy Exchange server", e);
			}
			return null;
		}

	}	
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExportAnalysisHdfProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.export_analysis_hdf;
		}

		// Finds the trial's analysis file in the working data directory's analysis folder and asks
		// the view to copy it to a new location. A missing file is thrown inside the try, so
		// callers see it as the cause of the generic copy failure.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long id = Long.valueOf(parameterMap.get("id")[0]);
				long localId = Long.valueOf(parameterMap.get("localId")[0]);
				Trial trial = ModelProvider.getInstance().getTrial(id, localId);
				String filePath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "analysis"
						+ File.separator + trial.provideAnalysisFileName();
				File analysisFile = new File(filePath);
				if (!analysisFile.exists()) {
					throw new ModelProtocolException("Analysis for trial does not exist");
				}
				getView().copyFileToNewLocation(analysisFile);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to copy analysis file.", ex);
			}
			return null;
		}
	}	

	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExportProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.export_to_csv;
		}

		// Builds an export definition from the JSON in exportContentDefinition and binds it to the
		// base object id and localId and to the analysis scope named by flavor. It asks the view
		// for a target folder, then runs the export on a background thread and returns at once.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			final ViewBase view = getView();
			if (view == null) {
				throw new ModelProtocolException("Unable to export data, no view");
			}
			try {
				final ReturnStatus returnStatus = new ReturnStatus();			
				JsonObjectSerializer serializer = Registry.impl(JsonObjectSerializer.class);
				ExportContentDefinition exportDef = (ExportContentDefinition)serializer.deserialize(parameterMap.get("exportContentDefinition")[0], ExportContentDefinition.class);
				long id = Long.valueOf(parameterMap.get("id")[0]);
				long localId = Long.valueOf(parameterMap.get("localId")[0]);				
				String exportFlavor = parameterMap.get("flavor")[0];				
				exportDef.setBaseObjectId(id);
				exportDef.setBaseObjectLocalId(localId);
				exportDef.populateAnalysisScopeFromString(exportFlavor);	
				String exportDirectory = RcpExportUtil.getExportDirectory(view,exportDef);
				// An empty folder from getExportDirectory ends the request with an empty body and
				// no export is started.
				if (exportDirectory.isEmpty()) {
					return "";
				}
				exportDef.getExportOptions().setExportParentFolder(exportDirectory);
				// View-level option overrides, when present, are applied after the parent folder
				// has been set.
				ExportContentDefinition.ExportOptions exportOptionsOverrides = getView().getExportOptionOverrides();
				if (exportOptionsOverrides!=null) {
					exportDef.getExportOptions().useOverrides(exportOptionsOverrides);
				}
				// Failures inside the thread cannot reach this request, so they are logged and
				// broadcast to clients as an EXPORT message with the text CANCELED.
				Thread exportThread = new Thread() {
					@Override
					public void run() {
						try {
							RcpExportUtil.exportInlineButton(view,exportDef,returnStatus);
						} catch (Exception ex) {
							Log.getInstance().logError("Error occurred exporting trial data",ex);
							MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
						}
					}
				};
				exportThread.setName("Export from AppBaseServlet");
				exportThread.start();
			} catch (Exception e) {
				// Setup errors also broadcast CANCELED before throwing, so a client waiting on
				// export messages learns that no export will happen. The original exception is
				// only logged; the thrown one carries just a message.
				Log.getInstance().logError("Error encountered exporting trial data", e);
				MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.EXPORT, "CANCELED"));
				throw new ModelProtocolException("Unable to export data.");
			}
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExportTestDefinitionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.export_test_definition;
		}

		// Looks up the named test definition in the selected study and hands it to the view for
		// export. Any failure, including a missing parameter, is reported as one generic export
		// error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String testName = parameterMap.get("testName")[0];
				String conditionName = parameterMap.get("conditionName")[0];
				TestDefinition testDef = TestTypesUtil.getTestDefinition(ModelProvider.getInstance().getSelectedStudy(), testName, conditionName);
				getView().exportTestDefinition(testDef);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to export test definition.", ex);
			}
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ExportTestSequenceProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.export_test_sequence;
		}

		// Finds the sequence in the selected study whose name matches exactly. When none matches,
		// Optional.get throws NoSuchElementException, which surfaces as the generic export error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String sequenceName = parameterMap.get("sequenceName")[0];
				Study currentStudy = ModelProvider.getInstance().getSelectedStudy();
				List<ProtocolDefinition> sequences = TestSequenceUtil.getTestSequences(ModelProvider.getInstance().getSelectedStudy());				
				ProtocolDefinition sequence = sequences.stream().filter(d -> d.getName().equals(sequenceName)).findFirst().get();
				getView().exportTestSequence(sequence,currentStudy);				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to export test sequence.", ex);
			}
			return null;
		}		
	}

	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetApdmFilesProtocolHandler implements ModelProtocolHandler {
				
		int overlapCounter = 0;
		// Flattens one recording into a map with the start and end dates stored as their getTime
		// values. getOverlappingForRecording compares these numbers, and Jackson writes them as
		// plain numbers.
		public Map<String,Object> getApdmFileJson(ApdmFile file) {
			Map<String, Object> fileMap = new HashMap<>();
			fileMap.put("absolutePath",file.getAbsolutePath());
			fileMap.put("caseIdString", file.getCaseIdString());
			fileMap.put("label", file.getLabel());
			fileMap.put("startDate", file.getStartDate().getTime());
			fileMap.put("endDate", file.getEndDate().getTime());
			fileMap.put("duration",file.getDuration());
			return fileMap;
		}

		public Map<String,Object> getFileInfo(Map<String,Object> source, List<Map<String, Object>> allFiles) {
			Map<String, Object> fileMap = new HashMap<>();
			source.put("overlapping", getOverlappingForRecording(source,allFiles));
			return fileMap;			
		}
		
		// Returns copies of every file in allFiles whose time span overlaps the source's,
		// excluding files with the same case ID so a sensor never overlaps itself. Touching
		// endpoints count as overlap: a source from 100 to 200 and another sensor's file from 200
		// to 300 overlap, because 100 <= 300 and 200 >= 200, while a file from 201 to 300 does
		// not.
		public List<Map<String,Object>> getOverlappingForRecording(Map<String, Object> source, List<Map<String, Object>> allFiles) {
			 long start1 = (long)source.get("startDate");
			 long end1 = (long)source.get("endDate");
			 String caseId1 = (String)source.get("caseIdString");
			 return allFiles.stream().filter(d -> {
				 long start2 = (long)d.get("startDate");
				 long end2 = (long)d.get("endDate");
				 String caseId2 = (String)d.get("caseIdString");
				 if (start1 <= end2 && end1 >= start2 && !caseId2.equals(caseId1)) {
					 return true;
				 }
				 return false;
			 }).map(d -> {
				 Map<String, Object> fileCopy = new HashMap<>(d);
				 fileCopy.remove("overlapping");
				 return fileCopy;
			 }).collect(Collectors.toList());
		}		
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_apdm_files;
		}

		// Scans every mounted sensor drive for new recordings and returns a JSON array with one
		// entry per drive. Each entry holds caseIdString, label and its files, and each file is
		// annotated with the recordings on other sensors that overlap it in time. Drives with no
		// new files are left out entirely.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {		

				List<File> apdmDrives = ApdmFileUtil.getApdmDrives();
				Map<String, List<Map<String, Object>>> tempDriveMap = new HashMap<>();				
				apdmDrives.stream().forEach(d -> {
					List<ApdmFile> files = ApdmFileImportUtil.getNewFilesAvailableOnSensors(d);
					if (!files.isEmpty()) {
						List<Map<String, Object>> filesMap = new ArrayList<>();
						for (ApdmFile file : files) {
							filesMap.add(getApdmFileJson(file));
						}						
						// Drives are keyed by the first file's case ID; if two drives report the
						// same case ID, the later one replaces the earlier.
						tempDriveMap.put(files.get(0).getCaseIdString(), filesMap);
					}									
				});
				// All files from all drives are gathered before any annotation, because each file
				// is compared against every other drive's files.
				List<Map<String, Object>> allApdmFiles = new ArrayList<>();
				Set<String> keys = tempDriveMap.keySet();
				for (String key : keys) {
					allApdmFiles.addAll(tempDriveMap.get(key));
				}
				// The order of drives in the result follows HashMap iteration, so it is
				// unspecified.
				List<Map<String, Object>> driveList = new ArrayList<>();				
				for (String key : keys) {					
					List<Map<String, Object>> driveFiles = tempDriveMap.get(key);
					Map<String, Object> driveMap = new HashMap<>();
					Map<String, Object> file = driveFiles.get(0);
					driveMap.put("caseIdString", file.get("caseIdString"));
					driveMap.put("label", file.get("label"));					
					// Annotation changes the maps shared with allApdmFiles, so files handled later
					// may already carry an "overlapping" key; the copies made in
					// getOverlappingForRecording remove it.
					driveFiles.stream().forEach(g -> g.put("overlapping", getOverlappingForRecording(g,allApdmFiles)));					
					driveMap.put("files", driveFiles);
					driveList.add(driveMap);
				}
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(driveList);
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to get recordings from connected hardware.", ex);
			}
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetApplicationPathProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_application_path;
		}

		// Returns the install location URL as plain text, not JSON. The method is synchronized on
		// this handler instance.
		@Override
		public synchronized String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			return String.valueOf(Platform.getInstallLocation().getURL());
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetAvailableHardwareProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_available_hardware;
		}

		// Applies the same Mac OS X version gate as the firmware check, then returns JSON with
		// "sensors", the case-ID-to-display-label map, and "aps", the IDs from getDetectedAPIds.
		// The gate's message reaches the caller wrapped as the cause of the generic error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String osCheck = checkOS();
				if (osCheck != null) {
					throw new ModelProtocolException(osCheck);
				}

				Map<String, Object> jsonMap = new HashMap<>();
				Map<String, String> debugSensors = ConfigurationModel.get().getCaseIdDisplayLabelMap();
				jsonMap.put("sensors",debugSensors);				
				jsonMap.put("aps", ConfigurationModel.get().getDetectedAPIds());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to get available hardware.",ex);
			}
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetBufferingProgressProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_buffering_progress;
		}
		
		// Returns {"bufferingProgress": value} taken from the view. With no view the dereference
		// fails and is reported as this handler's protocol error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				final ViewBase view = getView();
				Map<String, Object> jsonMap = new HashMap<>();				
				jsonMap.put("bufferingProgress", view.getBufferingProgress());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to get progress of buffered data stream.", ex);
			}
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetConfigurationStatusProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_configuration_status;
		}

		// Reports the configuration model's current state key, null when there is no state, and
		// all of its messages. Polling has a side effect: when the state is one of the three
		// firmware-check end states, the view is marked as firmware-checked.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Map<String, Object> jsonMap = new HashMap<>();

				ConfigurationState state = ConfigurationModel.get().getCurrentState();
				String stateStr = null;
				if (state != null) {
					stateStr = state.getLocalKey();
				}

				if (state == ConfigurationState.FIRMWARE_CHECK_COMPLETED
						|| state == ConfigurationState.FIRMWARE_CHECK_COMPLETED_END
						|| state == ConfigurationState.FIRMWARE_AND_SD_CHECK_END) {
					getView().setFirmwareChecked(true);
				}

				jsonMap.put("currentState", stateStr);
				jsonMap.put("messages", ConfigurationModel.get().getAllMessages());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to retreive configuration status.", ex);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetCurrentWorkspacePathApplicationProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_workspace_path;
		}

		// Returns the workspace (instance) location URL as plain text, synchronized on this
		// handler instance.
		@Override
		public synchronized String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			return String.valueOf(Platform.getInstanceLocation().getURL());
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetLicenseDataProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_license_data;
		}
		
		// Returns the licensed feature list and whether an application update is available.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Map<String, Object> jsonMap = new HashMap<>();
				jsonMap.put("featureList", FeatureList.getInstance().getFeatures());
				jsonMap.put("updateAvailable", Activator.isUpdateAvailable());
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to get license data for application.", e);
			}					
		}
	}

	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetLocaleStringHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_locale_string;
		}
		
		// Returns the default locale's three-letter ISO 639 language code, for example "eng" for
		// English. getISO3Language throws MissingResourceException when no three-letter code
		// exists, and that becomes the protocol error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Map<String, Object> jsonMap = new HashMap<>();
				Locale locale = Locale.getDefault();
				jsonMap.put("locale", locale.getISO3Language());				
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to get locale for application", e);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetLocalFileNameProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_local_filename;
		}

		// Calls the view's getLocalFileName and discards what it returns, so the response body is
		// empty.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {						
				getView().getLocalFileName();
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to get file name.", ex);
			}
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetLocalSequenceVisibilityProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_local_sequence_visibility;
		}

		// Returns the visibility JSON stored in the installation directory, or
		// {"disabledSequences":[]} when that file does not exist yet.
		// SetLocalSequenceVisibilityProtocolHandler writes the same path.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				
				File file = null;
				String configJson = "{\"disabledSequences\":[]}";
				String path = Activator.getInstallDirectory() + "local_sequence_visibility.json";
				file = new File(path);
				if (file.exists()) {
					configJson = FileUtil.readTextFile(file);					
				}				
				return configJson;
			} catch (Exception ex) {
				throw new ModelProtocolException(
						"Failed to retrieve the test sequence visibility configuration file.", ex);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetMessageProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_message;
		}
		
		// Takes the pending message for the numeric messageClientId and serializes it with
		// Jackson. If getPendingMessage returns null, the body is the JSON literal null.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				long clientId = Long.valueOf(parameterMap.get("messageClientId")[0]);				
				ObjectMapper mapper = new ObjectMapper();
				MessageEvent evt = MessageDispatcherRcpImpl.cast().getPendingMessage(clientId);				
				return mapper.writeValueAsString(evt);
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to retrieve message.",ex);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetMetricAnalysisDataProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_metric_analysis_data;
		}
		
		// Opens the named analysis file read-only, reads the dataset at metricPath as a
		// two-dimensional double array and returns it as {"metricMatrix":[[...],...]}. The file
		// name is confined to the analysis folder first, so a name such as "../x" is rejected
		// before any HDF access.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			H5File file = null;
			try {
				String analysisFile = parameterMap.get("analysisFile")[0];
				String metricPath = parameterMap.get("metricPath")[0];				
				String filePath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "analysis"
						+ File.separator + analysisFile;	
				checkInsideDirectory(new File(WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath(), "analysis"),
						filePath);
				
				file = HDFUtils.openFileReadOnly(filePath);
				Dataset metricData = (Dataset)HDFUtils.findObjectByPath(file,metricPath);
				double[][] metricMatrix = HDFUtils.get2DimDoubleArray(metricData);				
				Map<String, Object> jsonMap = new HashMap<>();								
				jsonMap.put("metricMatrix", metricMatrix);				
				ObjectMapper mapper = new ObjectMapper();				
				return mapper.writeValueAsString(jsonMap);				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to get data for longitudinal plot.", ex);
			} finally {
				// The file is closed whether or not reading succeeded. A close failure thrown from
				// finally replaces any exception already propagating.
				try {
					if (file != null) {
						file.close();
					}
				} catch (HDF5Exception ex) {
					throw new ModelProtocolException("Error handlling HDF analysis file.",ex);	
				}
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetNumTrialsForUploadProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_num_trials_for_upload;
		}
		
		// Recounts the files to upload on a helper thread and waits up to 30 seconds. It then
		// reports that count, the number of transform requests still without a response, and
		// whether the permissions manager is online. If the recount takes longer, await simply
		// returns, and the count read afterwards is whatever UploadUtil holds at that moment.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {								
				CountDownLatch latch = new CountDownLatch(1);
				new Thread() {
					@Override
					public void run() {
						UploadUtil.calculateNFilesToUpload();
						latch.countDown();
					}
				}.start();
				latch.await(30,TimeUnit.SECONDS);
				Map<String, Object> jsonMap = new HashMap<>();
				jsonMap.put("numExchangeUpload", UploadUtil.getNFilesToUpload());
				List<DomainTransformRequest> pendingTransforms = Registry.impl(CommitToStorageTransformListener.class).getPriorRequestsWithoutResponse();
				jsonMap.put("numPendingTransforms", pendingTransforms.size());
				boolean online = false;
				if (PermissionsManager.get().getOnlineState() == PermissionsManager.OnlineState.ONLINE) {
					online = true;
				} 
				jsonMap.put("isOnline", online);
				ObjectMapper mapper = new ObjectMapper();				
				return mapper.writeValueAsString(jsonMap);
				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to get number of trials to upload.", ex);
			}
		}
	}

	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetPropertiesProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_properties;
		}
		
		// Reads a JSON array of property names and returns an object that maps each name to its
		// current value in request order; ["a","b"] gives {"a":...,"b":...}. A name repeated in
		// the request appears only once.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ObjectMapper mapper = new ObjectMapper();
				String jsonString = parameterMap.get("properties")[0];				
				List<String> properties = mapper.readValue(jsonString, new TypeReference<List<String>>(){});												
				Map<String, Object> jsonMap = new LinkedHashMap<>();
				for (String property : properties) {
					String propValue = MobilityLabPropertyManager.getInstance().getPropertyValue(property);					
					jsonMap.put(property,propValue);					
				}
				return mapper.writeValueAsString(jsonMap);
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to retrieve property.", e);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetRawDataProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_raw_data;
		}
		
		// Converts a recording in the monitorData folder to JSON according to options parsed from
		// the request, buffering the whole output in memory before returning it.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			String dataFile = parameterMap.get("fileName")[0];
			String filePath = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "monitorData"
					+ File.separator + dataFile;
			
			try {
				// The path check runs before the options are parsed, so a file outside monitorData
				// is rejected even when the options are valid.
				checkInsideDirectory(new File(WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath(), "monitorData"),
						filePath);
				ObjectMapper mapper = new ObjectMapper();
				// Lets the options JSON use unquoted field names, for example {sampleRate:1} as
				// well as {"sampleRate":1}.
				mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
				HdfExportOptions options = null;
				options = mapper.readValue(parameterMap.get("options")[0],HdfExportOptions.class);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				ApdmHDFtoJson.exportToJson(filePath,outStream,options);
				// toString decodes the buffered bytes with the platform default charset.
				return outStream.toString();				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to get raw data for "+filePath,ex);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class GetTrialMetricsProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.get_trial_metrics;
		}
		
		// Returns an object keyed by each metric's full name, in the trial's metric order, whose
		// values are the metrics' JSON maps. When two metrics share a full name, only the later
		// one is kept.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Long id = Long.valueOf(parameterMap.get("id")[0]);
				Long localId = Long.valueOf(parameterMap.get("localId")[0]);
				Trial trial = ModelProvider.getInstance().getTrial(id, localId);
				Map<String, Object> metricMap = new LinkedHashMap<>();
				for (Metric metric : trial.provideMetricsAsList()) {
					metricMap.put(metric.provideMetricFullName(), metric.generateJsonMap());
				}
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(metricMap);
			} catch (Exception ex) {
				// A failure whose direct cause is a GWT InvocationException is reported as 503
				// with a hint to go online. Only the immediate cause is checked, not causes
				// further down the chain.
				if (ex.getCause() instanceof InvocationException) {
					throw new ModelProtocolException(
							"Unable retrieve metrics from the Mobility Exchange server. Make sure you are online.", ex,
							HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				} else {
					throw new ModelProtocolException("Unable retrieve metrics for trial.", ex);
				}
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ImportLoggedRecordingProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.import_logged_recording;
		}

		// Queues the import on the UI thread and returns at once. The catch covers only the
		// scheduling step, and it broadcasts IMPORT_LOGGED with CANCELED so clients stop waiting.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						getView().importLoggedRecording();
					}
				});
			} catch (Exception ex) {
			    MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.IMPORT_LOGGED, "CANCELED"));
				throw new ModelProtocolException("Failed to import logged recordings from Opals.", ex);
			}
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ImportStudyProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.import_study;
		}

		// Queues the study import on the UI thread and returns an empty body at once. Errors
		// inside the import are not reported to this request.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
						getView().importStudy();
					}
				});
			
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ImportTestDefinitionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.import_test_definition;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {				
				// ImportTestDefinitionProtocolHandler passes false here, and
				// ImportTestSequenceProtocolHandler passes true to the same view method.
				getView().importTestDefinitionOrSequence(ModelProvider.getInstance().getSelectedStudy(),false);				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to import test definition", ex);
			}
			return null;
		}		
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ImportTestSequenceProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.import_test_sequence;
		}

		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {				
				// Same call as the test-definition import, with the flag set to true.
				getView().importTestDefinitionOrSequence(ModelProvider.getInstance().getSelectedStudy(),true);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to import test sequence.", ex);
			}
			return null;
		}		
	}

	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class LightweightLoginProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.lightweight_login;
		}
		
		// Logs in by user name alone. It finds the selected study's member with that user name, or
		// creates a new membership and user linked to the study, sets that user as the permissions
		// user and returns the user's JSON.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String userName = parameterMap.get("userName")[0];
			
				Study study = ModelProvider.getInstance().getSelectedStudy();
				List<StudyMembership> members = study.provideMembers();
				// Matching is exact and case-sensitive, and the first matching member wins.
				StudyMembership member = members.stream().filter( d -> d.getMobilityLabUser().getUserName().equals(userName)).findFirst().orElse(null);
				if (member == null) {
					// A first-time name creates both a membership and a user through
					// TransformManager and links them to the selected study.
					member = TransformManager.get().createDomainObject(StudyMembership.class);
					MobilityLabUser user = TransformManager.get().createDomainObject(MobilityLabUser.class);
					user.setUserName(userName);
					member.setMobilityLabUser(user);
					member.setStudy(study);
				}
				PermissionsManager.get().setUser(member.getMobilityLabUser());		
				LoggingUtil.logInfo("User logged in: "+member.getMobilityLabUser().getUserName());			
				ObjectMapper mapper = new ObjectMapper();
				return mapper.writeValueAsString(member.getMobilityLabUser().generateJsonMap());				
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to login user.",ex);
			}
		}		
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class LogJsExceptionProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.log_js_exception;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			// Writes the client-side exception text to the error log. No body is returned.
			String exceptionData = parameterMap.get("exception_data")[0];
			Log.getInstance().logError(exceptionData);
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class LogJsInfoMessageProtocolHandler implements ModelProtocolHandler {

		// Overrides getUsageKey to return null; the other handlers do not override it.
		@Override
		public String getUsageKey() {
			return null;
		}

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.log_js_info_message;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			String logStr = parameterMap.get("logData")[0];
			Log.getInstance().logInfo(logStr);
			return null;
		}		
	}	

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class NewExchangeConnectionProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.new_exchange_connection;
		}

		// Passes the user name, password and server address to the view to open an exchange
		// connection. Any failure, including a missing parameter, becomes one connection error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String username = parameterMap.get("username")[0];
				String password = parameterMap.get("password")[0];
				String serverAddress = parameterMap.get("serverAddress")[0];
				getView().newExchangeConnection(username,password,serverAddress);
			} catch (Exception ex) {
				throw new ModelProtocolException("Error attempting to connect to exchange server", ex);
			}
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class OpenExternalBrowserProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.open_external_browser;
		}

		// Parses the url parameter with java.net.URL, so a malformed string fails before any
		// browser opens. It then opens the URL in the external browser through the workbench
		// browser support.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String urlStr = parameterMap.get("url")[0];
				URL url = new URL(urlStr);
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to open external browser.", ex);
			}
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class PowerOffProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.power_off_monitors;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {			
			// A missing view is reported as an error here, unlike the handlers that silently skip.
			final ViewBase view = getView();
			if (view == null) {
				throw new ModelProtocolException("Unable to power off sensors");
			}
			view.powerOffMonitors();
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class PowerOnProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.power_on_monitors;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			// As with power off, a missing view is an error rather than a no-op.
			final ViewBase view = getView();
			if (view == null) {
				throw new ModelProtocolException("Unable to power on sensors");
			}
			view.powerOnMonitors();
			return null;
		}	
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ResetInitialViewProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.reset_initial_view;
		}
		
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {			
			// Queues the view reset on the UI thread and returns at once.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					getView().resetInitialView();					
				}
			});
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SaveImageProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.image_save;
		}
		
		// Expects a data URL such as "data:image/png;base64,AAAA": the text after the first comma
		// is base64-decoded and saved through the view, with "chart.png" as the default file name.
		// An empty imageData returns without saving, and a string with no comma fails on index 1
		// and is reported as a save error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String imgString = parameterMap.get("imageData")[0];
				if (imgString == null || imgString.equals("")) {
					return null;
				}				
				String filename = parameterMap.get("filename") == null ? null : parameterMap.get("filename")[0];
				if (filename == null) {
					filename = "chart.png";
				}
								
				String imageData = imgString.split(",")[1];
				byte[] data = Base64.getDecoder().decode(imageData);				
				getView().saveImageToDisk(data,filename);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ModelProtocolException("Unable to save image.", ex);
			}
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SaveSvgProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.svg_save;
		}
		
		// Saves the SVG text unchanged, with no base64 decoding, and uses "chart.svg" when no file
		// name is given. An empty imageData returns without saving.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String imgString = parameterMap.get("imageData")[0];
				if (imgString == null || imgString.equals("")) {
					return null;
				}
				String filename = parameterMap.get("filename") == null ? null : parameterMap.get("filename")[0];
				if (filename == null) {
					filename = "chart.svg";
				}
				getView().saveSvgToDisk(imgString,filename);
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to save SVG.", ex);
			}
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetConfigurationUIStateProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_configuration_ui_state;
		}	
		
		// configUIState must exactly match a ConfigurationUIState constant name; any other value
		// fails in valueOf and is reported as a protocol error.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				ConfigurationModel configModel = ConfigurationModel.get();
				String newState = parameterMap.get("configUIState")[0];
				configModel.setUiState(ConfigurationModel.ConfigurationUIState.valueOf(newState));
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to set configuration UI state.", ex);
			}
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetLocalSequenceVisibilityProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_local_sequence_visibility;
		}

		// Writes the disabledSequences JSON exactly as received, replacing the file that
		// GetLocalSequenceVisibilityProtocolHandler reads. The text is not parsed here.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String configJson = parameterMap.get("disabledSequences")[0];				
				String path = Activator.getInstallDirectory() + "local_sequence_visibility.json";
				FileUtil.writeTextFile(configJson,path);
				return null;
			} catch (Exception ex) {
				throw new ModelProtocolException("Failed to save the test sequence visibility.",ex);
			}
		}	
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class SetPropertyProtocolHandler implements ModelProtocolHandler {

		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.set_property;
		}
		
		// Sets one property and saves all properties straight away, so every call is persisted on
		// its own.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {
				String property = parameterMap.get("property")[0];
				String value = parameterMap.get("value")[0];				
				MobilityLabPropertyManager.getInstance().setPropertyValue(property, value);
				MobilityLabPropertyManager.getInstance().saveProperties();
				return null;
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to set property.", e);
			}
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class ShutdownApplicationProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.shutdown_application;
		}

		// Returns "ok" before shutdown runs. The shutdown is only queued on the UI thread, so the
		// response can still be written while the application is running.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {					
					getView().shutdownApplication();
				}
			});
			return "ok";
		}		
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class UpdateApplicationProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.update_application;
		}

		// Runs the update command on a new thread and returns an empty body without waiting for
		// the update.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			new Thread() {				
				@Override
				public void run() {					
					CommandHandlerUtil.executeCommand("org.eclipselabs.p2.rcpupdate.update");															
				}				
			}.start();
			return null;
		}		
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class UploadLogAndDataProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.upload_log_and_data;
		}

		// Adds the trial's recording file from monitorData to the files to send. The upload runs
		// on a new thread with HDF5 de-identification switched on. The response returns at once
		// and carries no upload result.
		@Override
		public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			final ViewBase view = getView();
			try {
				String email = parameterMap.get("email")[0];
				String ticketNumber = parameterMap.get("ticketNumber")[0];
				String notes = parameterMap.get("notes")[0];
				long trialId = Long.valueOf(parameterMap.get("trialId")[0]);
				long trialLocalId = Long.valueOf(parameterMap.get("trialLocalId")[0]);
				
				ArrayList<File> otherFiles = new ArrayList<>();
				Trial trial = ModelProvider.getInstance().getTrial(trialId, trialLocalId);
				File dataFile = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + "monitorData" + File.separator + trial.getFileName());
				otherFiles.add(dataFile);

				final ReturnStatus returnStatus = new ReturnStatus();				
				boolean deIdentifyH5s = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						view.upload(email,ticketNumber,"",notes,otherFiles,deIdentifyH5s,returnStatus);
					}
				}).start();;
			} catch (Exception ex) {
				throw new ModelProtocolException("Unable to upload log and data file to server.", ex);
			}
			return null;
		}
	}
	
	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class UploadProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.upload_trials;
		}

			// Runs the upload of the visible trials on the UI thread through syncExec, so this
			// request waits until uploadVisibleTrials returns. A missing view makes it a no-op.
			@Override
			public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						final ViewBase view = getView();
						if (view != null) {
							view.uploadVisibleTrials();
						}
					}
				});
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to upload data to server",e);
			}
			return null;
		}
	}

	@Reflected
	@Registration({ ModelProtocolHandler.class })
	public static class UploadSilentProtocolHandler implements ModelProtocolHandler {
		@Override
		public ModelProtocol handlesRequest() {
			return ModelProtocol.upload_trials_silent;
		}

			// Works like UploadProtocolHandler, but passes the view's visible trials to
			// uploadSilent. This request likewise waits for the UI thread to finish.
			@Override
			public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
			try {				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {						
						final ViewBase view = getView();
						if (view != null) {
							view.uploadSilent(view.getVisibleTrials());
						}
					}
				});
			} catch (Exception e) {
				throw new ModelProtocolException("Unable to upload data to server",e);
			}
			return null;
		}
	}	 
}
