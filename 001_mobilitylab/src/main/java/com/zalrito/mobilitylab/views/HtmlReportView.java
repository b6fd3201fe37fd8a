/*
 * Builds a browser-based report of every study and shows it either in an embedded SWT browser or
 * an external browser. During init, all studies are turned into a JSON tree with a "Studies" root,
 * together with metric definitions listed once per test name. That tree is written to a
 * time-stamped folder under the working data directory. createPartControl then points a URL on the
 * local Jetty server at that file. The order matters because the Eclipse workbench calls init
 * before createPartControl, and the URL is built from the tempFolder field that init sets.
 */
package com.zalrito.mobilitylab.views;

import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class HtmlReportView extends ViewBase {

	public static final String REPORT_JSON_FILE = "report_data.json";
	public static final String TEMP_FOLDER = "temp";
	Composite parent    = null;
	/**
	 * Absolute path of the written JSON file, set in generateReportJson.
	 */
	String    filePath;
	/**
	 * Path relative to the working data folder, shaped as separator, "temp", separator, timestamp;
	 * it is used both in the URL and in the JSON options.
	 */
	String    tempFolder;
	Browser   browser;

	@Override
	public void init(final IViewSite site, final IMemento memento) throws PartInitException {
		init(site);
		List<Study> studies = ModelProvider.getInstance().getStudies();
		List<String> fileNames = new ArrayList<>();
		Map<String, Object> jsonMap = new HashMap<>();
		List<Map<String, Object>> studyList = new ArrayList<>();
		for (Study study: studies) {
			// Each study contributes its own JSON map, built with default export options, as one
			// child of the root node.
			studyList.add(study.generateJsonMap(true, new ExportContentDefinition.ExportOptions()));
			List<StudySubject> studySubjects = study.provideStudySubjects();
			for(StudySubject subject: studySubjects) {
				List<Session> sessions = subject.provideSessions();
				for(Session session: sessions) {
					fileNames.addAll(getTrialFileNames(session.provideTrials()));
				}
			}
		}
		jsonMap.put("name", "Studies");
		jsonMap.put("children", studyList);
		jsonMap.put("type", "STUDIES_NODE");
		jsonMap.put("metricDefinitions",getStudyMetricDefinitions(studies));
		// The whole report is built and written during view initialisation, so opening the view
		// always snapshots the studies as they are at that moment.
		generateReportJson(jsonMap,"study",fileNames);
	}

	@Override
	public void createPartControl(final Composite parent) {
		this.parent    = parent;
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Integer jettyPort = Activator.getJettyPort();
		// The dataFile parameter carries the relative temp path plus the file name, and the served
		// page is expected to resolve it against the working data folder.
		String url = "http://localhost:" + jettyPort + "/static/html/basic_report.html?dataFile="+tempFolder+File.separator+REPORT_JSON_FILE;
		// Boolean.valueOf gives true only for the text "true" ignoring case, so a missing or other
		// property value selects the embedded browser.
		Boolean externalBrowser = Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("report_in_external_browser"));
		if(externalBrowser) {
			try {
				// In external mode no widget is created, so the view area stays empty.
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
			} catch (PartInitException e1) {
				LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab", "", e1);
			} catch (MalformedURLException e) {
				LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab", "", e);
			}
		} else {
			String os = System.getProperty("os.name");
			// Linux and macOS request the WebKit engine explicitly, while other systems get SWT's
			// default browser.
			if(os.equals("Linux")) {
				browser = new Browser(parent, SWT.WEBKIT);
			} else if(os.equals("Mac OS X")) {
				browser = new Browser(parent, SWT.WEBKIT);				
			} else {
				browser = new Browser(parent, SWT.NONE);
			}
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			browser.setLayoutData(gridData);
			browser.setUrl(url);
			LoggingUtil.logInfo("Mobility Lab data explorer app being served at URL: "+url);
		}
	}

	private void generateReportJson(Map<String, Object> jsonMap, String reportScope, List<String> trialFileNames) {
		IPath workingIPath = WorkspaceUtil.getWorkingDataDirectory();
		String workingFolder = WorkspaceUtil.getFilePathFromWorkspacePath(workingIPath);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		// The folder name has one-second resolution, so two reports written within the same second
		// share a folder and the later file replaces the earlier one.
		tempFolder   = File.separator+TEMP_FOLDER+File.separator+sdf.format(new Date());
		String workingTempFolder = workingFolder+tempFolder;


		File f = new File(workingTempFolder);
		// Creates the temp folder and any missing parents before the JSON is written into it.
		f.mkdirs();
		String monitorDataFolder = workingFolder+File.separator+ModelProvider.MONITOR_DATA_FOLDER;

		filePath = workingTempFolder+File.separator+REPORT_JSON_FILE;
		Map<String,Object> optionsMap = new HashMap<>();
		optionsMap.put("reportScope", reportScope);
		optionsMap.put("tempDirectory", tempFolder+File.separator);
		optionsMap.put("monitorDataDirectory", monitorDataFolder+File.separator);
		// The options entry tells the page where the temp files and the raw monitor data live;
		// both paths end with a separator.
		jsonMap.put("options", optionsMap);
		ObjectMapper mapper = new ObjectMapper();	
		try {
			// Write failures are only logged, so the view still opens and the page then finds no
			// usable data file.
			mapper.writeValue(new File(filePath), jsonMap);
		} catch (Exception e) {
			LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab", "", e);
		}
	}

	private List<String> getTrialFileNames(Collection<Trial> trials) {
		List<String> fileNames = new ArrayList<>();
		for(Trial trial : trials) {
			fileNames.add(trial.getFileName());
		}
		return fileNames;
	}

	private Map<String, Object> getTrialMetricDefinitions(Trial trial) {
		List<MetricDefinition> metricDefs = new ArrayList<>();
		List<MetricDefinition> defs = null;
		try {
			// If the lookup throws, the trace is printed and the entry still gets its test name,
			// with an empty metrics list.
			defs = MetricDefinitionsUtil.getMetricDefinitionsByTestNameAndClass(trial.getTestDefinition().getTestName(), MetricDefinition.MEASURE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (defs != null) {
			for (MetricDefinition def : defs) {
				metricDefs.add(def);
			}
		}
		Map<String, Object> trialMetrics = new HashMap<>();
		trialMetrics.put("testName", trial.getTestDefinition().getTestName());
		trialMetrics.put("metrics", metricDefs);
		return trialMetrics;
	}

	private List<Map<String, Object>> getTrialsMetricDefinitions(Collection<Trial> trials) {
		List<Map<String, Object>> metricList = new ArrayList<Map<String, Object>>();
		for (Trial trial : trials) {
			String testName = trial.getTestDefinition().getTestName();
			// Entries are kept once per test name, with the first trial for each name winning; for
			// trials with tests A, B, A the list holds two entries, A then B.
			if (!trialMetricInList(testName, metricList)) {
				metricList.add(getTrialMetricDefinitions(trial));
			}
		}
		return metricList;
	}

	private List<Map<String, Object>> getStudyMetricDefinitions(List<Study> studies) {
		List<Trial> trials = new ArrayList<Trial>();
		for (Study study : studies) {
			for (StudySubject subject : study.provideStudySubjects()) {
				for (Session session : subject.provideSessions()) {
					trials.addAll(session.provideTrials());
				}
			}
		}
		return getTrialsMetricDefinitions(trials);
	}

	private boolean trialMetricInList(String testName, List<Map<String, Object>> list) {
		for (Map<String, Object> metrics : list) {
			// Every map in the list comes from getTrialMetricDefinitions, so the "testName" key is
			// always present and holds a String.
			if (((String) metrics.get("testName")).equals(testName))
				return true;
		}
		return false;
	}

	@Override
	public void analysisComplete(Collection<Trial> trials, boolean isRecompute) {
	}

	@Override
	public void resetInitialView() {
	}

}
