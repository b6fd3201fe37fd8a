/*
 * Imports an XML export whose top element is MobilityLabExport into the workspace database,
 * running as an Eclipse progress task that holds studies, subjects, sessions, trials, test and
 * sequence definitions or global properties. run parses the file and picks one import scope from
 * the first kind of element it finds, then walks the tree twice with the same methods. The first
 * pass passes commit=false: it builds plain objects to count what would be added and asks the user
 * to settle name conflicts. The second pass, after the user confirms, creates domain objects
 * through TransformManager. The conflict answers, the per-session flags and the running session
 * index are filled by the first pass and read back in the same order by the second. Raw data files
 * named by trials are then copied from a rawData folder beside the XML file into the workspace
 * monitor data folder.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.ReservedLabels;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesMoveo;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint.ConstraintSeverity;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint.ConstraintStatistic;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint.ConstraintType;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition.RecordingContext;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialAnalysisStatus;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialConfirmationStatus;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceMode;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceType;
import com.zalrito.mobilitylab.dialogs.ImportConflictDialog;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpCommitToStorageTransformListener;
import com.zalrito.mobilitylab.views.ViewBase;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.dialogs.MessageDialogWithDetails;
import com.zalrito.motionstudio.properties.PropertyManager;
import com.zalrito.motionstudio.util.Console;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * State lives in fields that the checking pass fills and the commit pass reads or re-counts, so
 * the import methods depend on being called from run in pass order. Dialogs go through
 * Display.getDefault().syncExec, which blocks this worker thread until the UI thread has run them,
 * so a dialog's answer can be read right after the call.
 */
public class XMLImportProgress implements IRunnableWithProgress {

	/**
	 * Second date form tried by parseXmlDate, after the plain millisecond form fails: eight
	 * digits, a dash, then six digits. Locale.US keeps the pattern independent of the machine's
	 * default locale.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	private static final String MOTION_STUDIO_PROPERTY = "MotionStudio";
	private static final String MOBILITY_LAB_PROPERTY = "MobilityLab";
	/**
	 * Pattern of Date.toString() output and the last fallback in parseXmlDate; it uses the default
	 * locale for day and month names.
	 */
	public static SimpleDateFormat jdkSdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");

	/**
	 * Assigned at the start of run and used by updateTask, so the import methods need run to have
	 * set it before they report progress.
	 */
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	File xmlDataFile;
	String currentStudyName;
	String currentSubjectID;
	/**
	 * Holds the date attribute of the trial being processed, or "Not Started" when it has none;
	 * used only for the progress sub-task text.
	 */
	String currentTrialDate;
	long nTransforms = 0;
	/**
	 * Set when the user answers CANCEL in a conflict dialog; importStudies then returns an empty
	 * list, and run stops after the checking pass without showing the summary.
	 */
	boolean cancelling = false;
	Shell shell;


	// ------------------ Conflict resolution variables ----------------------
	ArrayList<ImportConflictResolution> resolutions = new ArrayList<>();
	/**
	 * One flag per session element visited in the checking pass, in document order, true when that
	 * session had at least one trial to import; the commit pass skips sessions whose flag is
	 * false.
	 */
	ArrayList<Boolean> importThisSession = new ArrayList<>();
	/**
	 * Index into importThisSession of the session currently being handled; it starts at -1 so that
	 * the first increment gives 0, and run resets it to -1 before the commit pass so both passes
	 * count sessions alike.
	 */
	int currentSessionIndex = -1;
	/**
	 * Chosen once in run from the element kinds present, and used by both passes and by the
	 * summary to decide which import methods run and which counts are reported.
	 */
	ImportScope importScope;
	/**
	 * Keys of the form testName+"+"+conditionName for the test definitions read in the checking
	 * pass. This lets importTrials accept trials whose test definition is defined in the same file
	 * but not yet in the database, and stops one definition from being counted twice.
	 */
	Set<String> importedTestDefinitionsThisStudy = new HashSet<>();
	
	// Settings that could be set through the import procedure.
	Study currentStudy = null;
	/**
	 * Selection passed to the constructor; depending on the scope, run requires a study, a subject
	 * or a session here and shows an error dialog when it is missing.
	 */
	StudySubject currentStudySubject = null;
	Session currentSession = null;

	// ------------------ Summary information for user feedback ----------------------
	int nStudiesToImport = 0;
	/**
	 * Counts from the checking pass feed the confirmation summary; run zeroes most of them before
	 * the commit pass, which increments them again while it writes.
	 */
	int nStudySubjectsToImport = 0;
	int nTestDefinitionsToImport = 0;
	int nSequenceDefinitionsToImport = 0;
	int nSessionsToImport = 0;
	int nTrialsToImport = 0;
	/**
	 * Trials dropped because no test definition with the trial's test and condition name could be
	 * found; each one also adds a bullet to detailedMessage.
	 */
	int nNotImportedTrials = 0;
	/**
	 * Trials skipped because their date matches, to the millisecond, a trial that the study
	 * already holds.
	 */
	int nDuplicateTrials = 0;
	int nNotImportedTestDefinitions = 0;
	int nGlobalPropertiesToImport = 0;
	
	/**
	 * File names of the data uploads of created trials; run checks each against the rawData folder
	 * for the summary and copies each into the workspace after the commit pass.
	 */
	ArrayList<String> rawDataFileNamesToImport = new ArrayList<>();
	/**
	 * Once the user ticks the remember option, these answers are reused for every later study or
	 * subject conflict without asking again; both are cleared before the commit pass so that
	 * replay starts from the queued answers.
	 */
	ImportConflictResolution rememberedStudyResolution = null;
	ImportConflictResolution rememberedStudySubjectResolution = null;
	ViewBase view;
	/**
	 * Collects one bullet line per test definition or trial that could not be imported, and is
	 * shown behind the Details button of the confirmation dialog when it is not empty.
	 */
	String detailedMessage = ""; // full details for import.
	
	// When false, only the checking pass runs.
	boolean doCommit = true;

	/**
	 * One user answer to a study or subject whose name already exists. resolutions is passed to
	 * ImportConflictDialog, and the last entry of that list is taken as the dialog's answer, so
	 * the checking pass fills the list in conflict order; the commit pass then takes entries from
	 * its front to replay the same choices without asking again. NEW uses newName as the name,
	 * OURS keeps the existing record's fields, THEIRS overwrites them from the file, SKIP leaves
	 * the item out and CANCEL stops the import.
	 */
	public static class ImportConflictResolution {
		public enum ResolutionType {
			STUDY, STUDY_SUBJECT
		};

		public enum ResolutionResponse {
			NEW, THEIRS, OURS, CANCEL, SKIP
		};

		ResolutionType resolutionType;
		ResolutionResponse resolutionResponse;
		String newName;
		boolean remember;

		public ImportConflictResolution(ResolutionType resolutionType, ResolutionResponse resolutionResponse,
				String newString, boolean remember) {
			this.resolutionType = resolutionType;
			this.resolutionResponse = resolutionResponse;
			this.newName = newString;
			this.remember = remember;
		}
	}

	/**
	 * The kind of top-level data held by the file. run chooses it by checking element kinds in a
	 * fixed order, and it selects which import methods run in each pass and where the summary
	 * switch starts falling through.
	 */
	public static enum ImportScope {STUDY, STUDY_SUBJECT,  SESSION,  TRIAL,  TEST_DEFINITION,  SEQUENCE_DEFINITION, GLOBAL_PROPERTIES};

    /*
     *  Appends ".converted" to the name of the XML data file.
    */
    private static void renameXmlDataFile(File studyData) 
    {
        // Only rename regular files.
        if(studyData.isFile()) {
        	FileUtil.renameFile(studyData, studyData.getName() + ".converted", true);
        }
    }

    /*
     *  Returns true if the file lies inside the named folder.
    */
    private static boolean isWithinFolder(String folderName, File file) throws IOException {
        // Comparing canonical paths resolves "..", "." and symbolic links first, so a name such as
        // "../x" that leaves the folder fails the prefix test.
        String folderPath = new File(folderName).getCanonicalPath();
        // The trailing separator keeps a sibling with a longer name from matching: with folder
        // "/a/raw", the file "/a/rawOther/f" would pass a plain prefix test, but it fails against
        // "/a/raw/".
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Any of study, studySubject and session may be null; run checks only the ones the chosen
     * scope needs and reports a missing one in a dialog.
     */
    public XMLImportProgress(ReturnStatus returnStatus, Shell shell, ViewBase view, File xmlDataFile, Study study, StudySubject studySubject, Session session) {
        this.returnStatus = returnStatus;
    	this.xmlDataFile = xmlDataFile;
    	this.shell = shell;
		this.currentStudy = study;
		this.currentStudySubject = studySubject;
		this.currentSession = session;
    	this.view = view;
    }
    
    /**
     * getElementsByTagName matches descendants at any depth in document order, so the first match
     * may belong to a nested element when the parent has no direct child of that name. A missing
     * element gives "".
     */
    private String getChildText(Element parent, String childName)
	{
		// Retrieve the text of the first element with name childName in
		// the parent element
		NodeList children = parent.getElementsByTagName(childName);
		Element child = children.getLength() > 0 ? (Element) children.item(0) : null;
		String text = "";

		if (child != null)
			text = child.getTextContent();
		return text;
	}
    
    /**
     * Collects the millisecond timestamps of every dated trial of the study; importTrials tests
     * each incoming date against this set to find duplicates in constant time. Trials without a
     * date are left out.
     */
    HashSet<Long> getStudyTrialTimes(Study study) {
		// Obtain all of the trial times for this study.
		// For efficiency, store the trial times in a hashset.
		HashSet<Long> studyTrialTimes = new HashSet<Long>();
		for (Trial trial : study.provideTrials()) {
			Date trialDate = trial.getDate();
			if (trialDate != null) {
				studyTrialTimes.add(trialDate.getTime());
			}
		}
		return studyTrialTimes;
	} 

    /**
     * Returns {testName, conditionName} for a trial, taken from the trial element's own attributes
     * when testName is present, otherwise from its first testDefinition descendant, and null when
     * neither exists. "MLK Walk" becomes "Walk" on both paths, matching the renaming in
     * importTestDefinitions, so that the lookups agree.
     */
    private String[] getTestDefinitionInfo(Element trialEle) {
    	String testId = trialEle.getAttribute("testName");
		String conditionId = trialEle.getAttribute("conditionName");
	
		if(!testId.isEmpty()) {
			// Case 1: Non-blank testID supplied on trial element.
			if (testId.equals("MLK Walk")) {
				testId = "Walk";
			}
			return new String[]{testId, conditionId };
		}
		
		NodeList testDefinitionEles = trialEle.getElementsByTagName("testDefinition");
		if(testDefinitionEles.getLength() == 0) {
			// No test ID supplied. bail out.
			return null; 
		}
		// Case 2: Test ID supplied in testDefinition element.
		Element testDefinitionEle = (Element) testDefinitionEles.item(0);
		testId = testDefinitionEle.getAttribute("testName");
		conditionId = testDefinitionEle.getAttribute("conditionName");
	
		if (testId.equals("MLK Walk")) {
			testId = "Walk";
		}
		return new String[]{testId, conditionId };
    }
     
    /**
     * Creates one TrialAnnotation for each annotation element and attaches it to the trial. In the
     * commit pass it is created through TransformManager so that the creation is recorded; in the
     * checking pass a plain instance is enough. The start and end times are stored as the
     * serialized strings from the file, without parsing.
     */
    private void importAnnotations(Trial trial, NodeList annotationElements, boolean commit) throws ParseException {
	    for(int i = 0; i < annotationElements.getLength(); i++) {
	    	Element annotationElement = (Element)annotationElements.item(i);
	    	TrialAnnotation annotation;
	        if(commit) {
	    		annotation = (TrialAnnotation) TransformManager.get().createDomainObject(TrialAnnotation.class);
	        } else {
	        	annotation = new TrialAnnotation();
	        }
        	annotation.setLabel(annotationElement.getAttribute("label"));
        	annotation.setSerializedStartTimes(annotationElement.getAttribute("startTimes"));
        	annotation.setSerializedEndTimes(annotationElement.getAttribute("endTimes"));
        	annotation.setTrial(trial);
	    }
    }
	
    /**
     * Validates each element's deviceType and label. Entries with an empty value are logged and
     * skipped. The checking pass creates nothing here; in the commit pass DeviceType.valueOf and
     * ReservedLabels.valueOf throw on unknown names, and that exception reaches run's commit-pass
     * catch.
     */
    private void importDeviceAllocationConfigurationElements(DeviceAllocationConfiguration dac, NodeList deviceAlocationConfigurationElements, boolean commit) throws ParseException {
	    for(int i = 0; i < deviceAlocationConfigurationElements.getLength(); i++) {
	    	Element daceElement = (Element)deviceAlocationConfigurationElements.item(i);
	    	String deviceTypeString = daceElement.getAttribute("deviceType");
	    	String labelString = daceElement.getAttribute("label");
	    	
	    	if(deviceTypeString.isEmpty()) {
	    		Log.getInstance().logWarning("Skipping invalid device allocation configuration element. Missing device type.");
	    		continue;
	    	}
	    	if(labelString.isEmpty()) {
	    		Log.getInstance().logWarning("Skipping invalid device allocation configuration element. Missing lebel.");
	    		continue;
	    	}
	    	if(commit) {
	    		DeviceAllocationConfigurationElement dace = (DeviceAllocationConfigurationElement) TransformManager.get().createDomainObject(DeviceAllocationConfigurationElement.class);
	    		dace.setDeviceAllocationConfiguration(dac);
	    		dace.setDeviceType(DeviceType.valueOf(deviceTypeString));
	    		dace.setReservedLabel(ReservedLabels.valueOf(labelString));
	    	}
	    }
    }

    /**
     * Creates or updates the study's device allocation configurations, each identified by its name
     * attribute, and then imports their element lists.
     */
    private void importDeviceAllocationConfigurations(Study study, NodeList deviceAlocationConfigurations, boolean commit) throws ParseException {
	    for(int i = 0; i < deviceAlocationConfigurations.getLength(); i++) {
	    	Element dacElement = (Element)deviceAlocationConfigurations.item(i);
	    	String allowMultipeString = dacElement.getAttribute("allowMultipe");
	    	String allowUnspecifiedString = dacElement.getAttribute("allowUnspecified");
	    	String deviceModeString = dacElement.getAttribute("deviceMode");
	    	String nameString = dacElement.getAttribute("name");
	    	String requiresSubjectString = dacElement.getAttribute("requiresSubject");
	    	
	    	if(nameString.isEmpty()) {
	    		Log.getInstance().logWarning("Skipping invalid device allocation configuration: missing name.");
	    		return;
	    	}
	    	if(deviceModeString.isEmpty()) {
	    		Log.getInstance().logWarning("Skipping invalid device allocation configuration. Name: " +nameString + " : missing device mode.");
	    		return;
	    	}

	    	// An existing configuration with the same name in the study is updated in place
	    	// instead of creating a second one; only a missing one is created, through
	    	// TransformManager in the commit pass or as a plain object in the checking pass.
	    	DeviceAllocationConfiguration dac = study.provideDeviceAllocationConfiguration(nameString);
	    	if(commit) {
	    		if(dac == null) {
	    			dac = (DeviceAllocationConfiguration) TransformManager.get().createDomainObject(DeviceAllocationConfiguration.class);
	    		}
	    	} else {
	    		if(dac == null) {
	    			dac = new DeviceAllocationConfiguration();
	    		}
	    	}
	    	dac.setStudy(study);
	    	dac.setName(nameString);
	    	// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
	    	// empty attribute gives false; DeviceMode.valueOf throws on an unknown mode.
	    	dac.setAllowMultiple(Boolean.valueOf(allowMultipeString));
	    	dac.setAllowUnspecifiedDevices(Boolean.valueOf(allowUnspecifiedString));
	    	dac.setDeviceMode(DeviceMode.valueOf(deviceModeString));
	    	dac.setRequiresSubject(Boolean.valueOf(requiresSubjectString));
	  	    importDeviceAllocationConfigurationElements(dac, dacElement.getElementsByTagName("deviceAllocationConfigurationElement"), commit);	    	
	    }
    }

    /**
     * Only entries whose type is MobilityLab or MotionStudio are handled; any other type is
     * ignored in both passes. The checking pass only counts entries, and the commit pass writes
     * each named value into the matching property manager and saves it at once.
     */
    private void importGlobalPropertiesDefinitions(NodeList globalPropertyElements, boolean commitChanges) {
	    for(int i = 0; i < globalPropertyElements.getLength(); i++) {
	    	Element globalPropertyEle = (Element)globalPropertyElements.item(i);
	    	String propertyType = globalPropertyEle.getAttribute("type");
	    	String propertyName = globalPropertyEle.getAttribute("name");
	    	String propertyValue = globalPropertyEle.getAttribute("value");
	    	// A switch on a String uses equals, so the type match is case-sensitive; "mobilitylab"
	    	// does not match.
	    	switch(propertyType) {
		    	case(MOBILITY_LAB_PROPERTY): {	    		    	
		    		if(commitChanges) {
		    			if(!propertyName.isEmpty()) {
		    				MobilityLabPropertyManager.getInstance().setPropertyValue(propertyName, propertyValue);
		    				MobilityLabPropertyManager.getInstance().saveProperties();
		    			}
		    		} else {
		    			nGlobalPropertiesToImport++;
		    		}
		    	}
		    	break;
		    	case(MOTION_STUDIO_PROPERTY): {	    		    			    	
		    		if(commitChanges) {
		    			if(!propertyName.isEmpty()) {
		    				PropertyManager.getInstance().setPropertyValue(propertyName, propertyValue);
		    				PropertyManager.getInstance().saveProperties();
		    			}
		    		} else {
		    			nGlobalPropertiesToImport++;
		    		}
		    	}	
		    	break;
	    	}
	    }
    }
    
    /**
     * Builds one IntegrityConstraint per element and links it to the test definition. The value
     * must parse as a double and the metric must be found by MetricDefinitionsUtil by group and
     * name; errors go to the log.
     */
    private void importIntegrityConstraints(TestDefinition testDefinition, NodeList integrityConstraintElements, boolean commit) throws ParseException {
	    for(int i = 0; i < integrityConstraintElements.getLength(); i++) {
	    	Element integrityConstraintEle = (Element)integrityConstraintElements.item(i);
	    	String metricClass = integrityConstraintEle.getAttribute("metricClass");
	    	String metricGroup = integrityConstraintEle.getAttribute("metricGroup");
	    	String metricName = integrityConstraintEle.getAttribute("metricName");
	    	String constraintTypeStr = integrityConstraintEle.getAttribute("constraintType");
	    	String constraintStatisticStr = integrityConstraintEle.getAttribute("constraintStatistic");
	    	String constraintSeverityStr = integrityConstraintEle.getAttribute("constraintSeverity");
	    	String constraintValueStr = integrityConstraintEle.getAttribute("value");
	    	Double contraintValue = null;
	    	try {
	    		contraintValue = Double.valueOf(constraintValueStr);
	    	} catch(NumberFormatException e) {
                Log.getInstance().logError("Could not convert contstraint value to a double: \"" + constraintValueStr + "\". Not importing Integrity Constraint.");
	    		return;
	    	}
	        // An empty attribute keeps the default, so an element with only metric and value
	        // becomes a MORE_THAN check on the MEAN at INFO severity; a non-empty but unknown name
	        // is an error.
	        ConstraintType constraintType = ConstraintType.MORE_THAN;
	        if (!constraintTypeStr.isEmpty()) {
	            try
	            {
	            	constraintType = ConstraintType.valueOf(constraintTypeStr);
	            }
	            catch (Exception e)
	            {
	            	Log.getInstance().logError("Could not find IntegrityConstraint.ConstraintType enum for string: \"" + constraintTypeStr + "\". Not importing Integrity Constraint.");
	            	return;
	            }
	        }
	        ConstraintStatistic constraintStatistic = ConstraintStatistic.MEAN;
	        if (!constraintStatisticStr.isEmpty()) {
	            try
	            {
	                constraintStatistic = ConstraintStatistic.valueOf(constraintStatisticStr);
	            }
	            catch (Exception e)
	            {
	            	 Log.getInstance().logError("Could not find IntegrityConstraint.ConstraintStatistic enum for string: \"" + constraintStatisticStr + "\". Not importing Integrity Constraint.");
	            	 return;
	            }
	        }
	        ConstraintSeverity constraintSeverity = ConstraintSeverity.INFO;
	        if (!constraintSeverityStr.isEmpty()) {
	            try {
	                constraintSeverity = ConstraintSeverity.valueOf(constraintSeverityStr);
	            }
	            catch (Exception e)
	            {
	            	 Log.getInstance().logError("Could not find IntegrityConstraint.ConstraintSeverity enum for string: \"" + constraintSeverityStr + "\". Not importing Integrity Constraint.");
	            	 return;
	            }
	        }
	        
	        // Retrieve metric definition.
	        MetricDefinition metricDefinition = MetricDefinitionsUtil.getMetricDefinition(metricGroup, metricName);
	        if(metricDefinition == null) {
	        	Log.getInstance().logError("Could not find metric definition for metric with name: \"" + metricName + "\" group: \"" + metricGroup + "\". Not importing Integrity Constraint.");
	        	return;
	        }
	        	        
			IntegrityConstraint integrityConstraint = null;
	    	if(commit) {
	    		integrityConstraint = (IntegrityConstraint) TransformManager.get().createDomainObject(IntegrityConstraint.class);
	    	} else {
	    		integrityConstraint = new IntegrityConstraint();
	    	}
    		integrityConstraint.setMetricName(metricName);
    		integrityConstraint.setMetricClass(metricClass);
    		integrityConstraint.setMetricGroup(metricGroup);
    		integrityConstraint.setConstraintType(constraintType);
    		integrityConstraint.setConstraintStatistic(constraintStatistic);
    		integrityConstraint.setConstraintSeverity(constraintSeverity);
    		integrityConstraint.setValue(contraintValue);
    		integrityConstraint.setTestDefinition(testDefinition);
    	}
    }
    
    /**
     * Handles each session element under the subject and its trials. currentSessionIndex grows by
     * one for every element visited in either pass, which ties each element to its flag in
     * importThisSession; both passes therefore have to visit the same sessions in the same order.
     */
    private void importSessions(StudySubject studySubject, NodeList sessionElements, boolean commit) throws ParseException {
		for (int i = 0; i < sessionElements.getLength(); i++) {
			currentSessionIndex++;
			// In the commit pass a session is created only when the checking pass found at least
			// one new trial for it, so sessions whose trials are all duplicates or unresolvable
			// add no empty session.
			if(commit && !importThisSession.get(currentSessionIndex)) {
				// The checking pass found no trials to import for this session.
				continue;
			}
			Element sessionElement = (Element) sessionElements.item(i);
			updateTask();
			String notes = getChildText(sessionElement, "notes");
			String type = sessionElement.getAttribute("type");
			Session session;
    		if(commit) {
    			session = (Session) TransformManager.get().createDomainObject(Session.class);
    		} else {
    			session = new Session();
    		}
			session.setStudySubject(studySubject);
			session.setNotes(notes);
			session.setType(type);
			// The trials are imported before the flag is recorded, because the flag is this call's
			// result: whether any trial survived the duplicate and test definition checks.
			boolean atLeastOneTrialAdded = importTrials(session, sessionElement.getElementsByTagName("trial"), commit);
			if(!commit) {
				// Remember whether this session has trials to import for the commit pass.
				importThisSession.add(atLeastOneTrialAdded);
			}
			nSessionsToImport++;
		}
	}
	
	/**
	 * Imports each study element with its test definitions, sequences and subjects, asking how to
	 * resolve a name clash with an existing study. It returns the studies touched, or an empty
	 * list as soon as the user cancels. Uses fields shared with run, so it relies on monitor
	 * having been set.
	 */
	public ArrayList<Study> importStudies(NodeList studyElements, boolean commit) throws ParseException {
		ArrayList<Study> studies = new ArrayList<Study>();
		for (int i = 0; i < studyElements.getLength(); i++) {
			Element studyElement = (Element) studyElements.item(i);
			String studyName = studyElement.getAttribute("name");
			currentStudyName = studyName;
			updateTask();
			String description = getChildText(studyElement, "description");
			// A missing startDate or endDate attribute defaults to the current time, not to null.
			Date startDate = new Date();
			String startDateString = studyElement.getAttribute("startDate");
			if (!startDateString.isEmpty()) {
				startDate = parseXmlDate(startDateString);
			}
			Date endDate = new Date();
			String endDateString = studyElement.getAttribute("endDate");
			if (!endDateString.isEmpty()) {
				endDate = parseXmlDate(endDateString);
			}
			boolean usesSites = false;
			String usesSitesString = studyElement.getAttribute("usesSites");
			if (!usesSitesString.isEmpty()) {
				usesSites = Boolean.parseBoolean(usesSitesString);
			}
			boolean allowDeviceAllocationConfigurations = false;
			String allowDeviceAllocationConfigurationsString = studyElement.getAttribute("allowDeviceAllocationConfigurations");
			if (!allowDeviceAllocationConfigurationsString.isEmpty()) {
				allowDeviceAllocationConfigurations = Boolean.parseBoolean(allowDeviceAllocationConfigurationsString);
			}
			boolean requireSiteUserQualification = false;
			String requireSiteUserQualificationString = studyElement.getAttribute("requireSiteUserQualification");
			if (!requireSiteUserQualificationString.isEmpty()) {
				requireSiteUserQualification = Boolean.parseBoolean(requireSiteUserQualificationString);
			}

			Study study = null;
			boolean addStudyProperties = true;

			// Name clashes are checked against studies already in the model; in the checking pass,
			// studies created earlier from the same file are plain objects and are not found here.
			final Study matchingStudy = ModelProvider.getInstance().getStudyByName(studyName);
			ImportConflictResolution resolution;
			if (matchingStudy != null) {
				// Answers come in this order: a remembered answer; then, in the commit pass, the
				// next queued answer from the checking pass; otherwise the dialog. Taking the
				// front entry replays the checking pass's answers in the order they were given,
				// provided the commit pass meets the conflicts in the same order.
				if (rememberedStudyResolution != null) {
					resolution = rememberedStudyResolution;
				} else {
					if (commit && !resolutions.isEmpty()) {
						resolution = resolutions.get(0);
						resolutions.remove(0);
					} else {
						// syncExec blocks until the dialog closes, so its answer is already in
						// resolutions when the next line reads the last entry.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								ImportConflictDialog dialog = new ImportConflictDialog(shell, matchingStudy,
										resolutions);
								dialog.create();
								dialog.open();
							}
						});
						resolution = resolutions.get(resolutions.size() - 1);
					}
				}
				// NEW and THEIRS count as studies to import; OURS reuses the existing study
				// without changing its fields; SKIP moves to the next study element without
				// importing anything nested in it.
				switch (resolution.resolutionResponse) {
				case CANCEL:
					this.cancelling = true;
					return new ArrayList<Study>();
				case NEW: {
					if (commit) {
						study = (Study) TransformManager.get().createDomainObject(Study.class);
					} else {
						study = new Study();
					}
					studyName = resolution.newName;
					currentStudyName = studyName;
					nStudiesToImport++;
					break;
				}
				// OURS keeps the existing study's name, dates and flags, and
				// addStudyProperties=false also leaves out its properties, device configurations
				// and roles, but test definitions, sequences and subjects from the file are still
				// merged into it.
				case OURS: {

					if (commit) {
						study = matchingStudy;
					} else {
						study = new Study();
						study.setStudySubjects(new HashSet<>(matchingStudy.provideStudySubjects()));
						study.setTestDefinitions(new HashSet<>(matchingStudy.provideTestDefinitions()));
						study.setProtocolDefinitions(new HashSet<>(matchingStudy.provideProtocolDefinitions()));
					}
					addStudyProperties = false;
					break;
				}
				case SKIP:
					// This indicates that the user wants to skip this study.
					// Moving to next study.
					continue;
				case THEIRS: {
					if (commit) {
						study = matchingStudy;
					} else {
						study = new Study();
						study.setStudySubjects(new HashSet<>(matchingStudy.provideStudySubjects()));
						study.setTestDefinitions(new HashSet<>(matchingStudy.provideTestDefinitions()));
						study.setProtocolDefinitions(new HashSet<>(matchingStudy.provideProtocolDefinitions()));
					}
					nStudiesToImport++;
					break;
				}
				default:
					break;
				}
				// Only an answer that reached this point can be remembered; SKIP and CANCEL leave
				// the method or loop before it.
				if (resolution.remember) {
					rememberedStudyResolution = resolution;
				}
			} else {
				if (commit) {
					study = (Study) TransformManager.get().createDomainObject(Study.class);
				} else {
					study = new Study();
				}
				nStudiesToImport++;
			}
			// New studies and the NEW and THEIRS answers take every attribute from the file; OURS
			// leaves the study's own attributes as they were.
			if (addStudyProperties) {
				study.setName(studyName);
				study.setDescription(description);
				study.setStartDate(startDate);
				study.setEndDate(endDate);
				study.setUsesSites(usesSites);
				study.setAllowDeviceAllocationConfigurations(allowDeviceAllocationConfigurations);
				study.setRequireSiteUserQualification(requireSiteUserQualification);
				importStudyProperties(study, studyElement.getElementsByTagName("studyProperty"), commit);
				importDeviceAllocationConfigurations(study, studyElement.getElementsByTagName("deviceAllocationConfiguration"), commit);
				importStudyRoles(study, studyElement.getElementsByTagName("studyRole"), commit);
			}
			// Test definitions go before sequences and subjects so that, within each pass, the
			// trials under the subjects can find the test definitions this study element supplies.
			importTestDefinitions(study, studyElement.getElementsByTagName("testDefinition"), commit);
			importTestSequenceDefinitions(study, studyElement.getElementsByTagName("testSequenceDefinition"), commit);
			importSubjects(study, studyElement.getElementsByTagName("studySubject"), commit);
			
			// A CANCEL answered inside importSubjects sets cancelling; stopping here keeps later
			// study elements from raising more dialogs.
			if (cancelling) {
				return new ArrayList<Study>();
			}
			studies.add(study);
		}
		return studies;
	}
	
	/**
	 * Properties are written only in the commit pass and are not counted in the checking pass;
	 * names ending in ".defaults" are never written. The value is the element's full text content.
	 */
	private void importStudyProperties(Study study, NodeList studyProperties, boolean commit) throws ParseException {
	    for(int i = 0; i < studyProperties.getLength(); i++) {
	    	Element propertyElement = (Element)studyProperties.item(i);
	    	String propertyName = propertyElement.getAttribute("name");
	    	String propertyValue = propertyElement.getTextContent();
	    	if(commit && !propertyName.endsWith(".defaults")) {
	    		ModelProvider.getInstance().setStudyProperty(study, propertyName, propertyValue);
	    	}
	    }
    }

    /**
     * Adds or updates roles by name. An existing role with the same name is reused, otherwise one
     * is created, and each studyPermission child is resolved with StudyPermission.valueOf, which
     * throws on an unknown name.
     */
    private void importStudyRoles(Study study, NodeList studyRoles, boolean commit) throws ParseException {
	    for(int i = 0; i < studyRoles.getLength(); i++) {
	    	Element roleElement = (Element)studyRoles.item(i);
	    	String roleName = roleElement.getAttribute("name");
	    	StudyRole role = study.provideRole(roleName);
	    	if(commit) {
	    		if(study.provideRole(roleName) == null) {
	    			role = (StudyRole) TransformManager.get().createDomainObject(StudyRole.class);
	    		} 
	    	} else {
	    		if(study.provideRole(roleName) == null) {
	    			role = new StudyRole();
	    		} 
	    	}
	    	role.setStudy(study);
	    	role.setName(roleName);
	    	
	    	// Parsing study permissions.
	    	NodeList studyPermissions = roleElement.getElementsByTagName("studyPermission");
	    	Set<StudyPermission> studyPermissionsSet = new HashSet<>();
		    for(int j = 0; j < studyPermissions.getLength(); j++) {
		    	Element permissionElement = (Element)studyPermissions.item(j);
		    	String permissionName = permissionElement.getAttribute("name");
		    	StudyPermission permission = StudyPermission.valueOf(permissionName);
		    	studyPermissionsSet.add(permission);
		    }
		    // An empty permission list leaves an existing role's permissions as they were instead
		    // of clearing them.
		    if(!studyPermissionsSet.isEmpty()) {
		    	role.setStudyPermissions(studyPermissionsSet);
		    }
	    }
    }

    /**
     * Imports each studySubject element of the study with its sessions, resolving a clash with an
     * existing subject of the same publicId in that study through the same queue of answers that
     * importStudies uses.
     */
    private void importSubjects(Study study, NodeList subjectElements, boolean commit) throws ParseException {

		for (int i = 0; i < subjectElements.getLength(); i++) {
			Element subjectElement = (Element) subjectElements.item(i);
			String publicId = subjectElement.getAttribute("publicId");
			String firstName = subjectElement.getAttribute("firstName");
			String lastName = subjectElement.getAttribute("lastName");

			currentSubjectID = publicId;
			updateTask();
			// Absent numeric attributes become 0 and an absent control attribute becomes false; a
			// present but non-numeric value makes parseInt or parseDouble throw, which ends the
			// current pass through run's catch.
			Boolean control = false;
			if (subjectElement.getAttribute("control").length() > 0) {
				control = Boolean.valueOf(subjectElement.getAttribute("control"));
			}

			Integer yearOfBirth = 0;
			if (subjectElement.getAttribute("yearOfBirth").length() > 0) {
				yearOfBirth = Integer.parseInt(subjectElement.getAttribute("yearOfBirth"));
			}
			Integer height = 0;
			if (subjectElement.getAttribute("height").length() > 0) {
				height = Integer.parseInt(subjectElement.getAttribute("height"));
			}
			Double footLength = 0.;
			if (subjectElement.getAttribute("footLength").length() > 0) {
				footLength = Double.parseDouble(subjectElement.getAttribute("footLength"));
			}
			Double footLength2 = 0.;
			if (subjectElement.getAttribute("footLength2").length() > 0) {
				footLength2 = Double.parseDouble(subjectElement.getAttribute("footLength2"));
			}
			String dateOfBirthString = subjectElement.getAttribute("dateOfBirth");
			Date dateOfBirth = null;
			if (!dateOfBirthString.isEmpty()) {
				dateOfBirth = parseXmlDate(dateOfBirthString);
			} else if (yearOfBirth > 0) {
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.set(yearOfBirth, 0, 1, 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				dateOfBirth = calendar.getTime();
			}
			String notes = getChildText(subjectElement, "notes");

			StudySubject studySubject = null;
			boolean addStudySubjectProperties = true;

			// Subjects are matched only within this study and only by publicId, so the same
			// publicId in another study is not a conflict.
			final StudySubject matchingStudySubject = study.getStudySubjectByPublicId(publicId);

			if (matchingStudySubject != null) {
				ImportConflictResolution resolution;

				// The remembered subject answer lasts across studies within a pass, so a
				// remembered choice also applies to subjects of later study elements.
				if (rememberedStudySubjectResolution != null) {
					resolution = rememberedStudySubjectResolution;

				} else {
					if (commit && !resolutions.isEmpty()) {
						resolution = resolutions.get(0);
						resolutions.remove(0);
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								ImportConflictDialog dialog = new ImportConflictDialog(shell, matchingStudySubject,
										resolutions);
								dialog.create();
								dialog.open();
							}
						});
						resolution = resolutions.get(resolutions.size() - 1);
					}
				}
				switch (resolution.resolutionResponse) {
				case CANCEL:
					this.cancelling = true;
					return;
				case NEW: {
					if(commit) {
						studySubject = (StudySubject) TransformManager.get().createDomainObject(StudySubject.class);
					} else {
						studySubject = new StudySubject();
					}
					publicId = resolution.newName;
					currentSubjectID = publicId;
					nStudySubjectsToImport++;
					break;
				}

				case OURS:
					if(commit) {
						studySubject = matchingStudySubject;
					} else {
						studySubject = new StudySubject();
						studySubject.setSessions(new HashSet<>(matchingStudySubject.provideSessions()));
						studySubject.setStudy(study);
					}
					addStudySubjectProperties = false;
					break;
				case SKIP:
					// This indicates that the user wants to skip this subject.
					// Moving to next subject.
					if (resolution.remember) {
						// Unlike the study SKIP, a remembered subject SKIP is stored here, because
						// the continue below never reaches the common remember check.
						rememberedStudySubjectResolution = resolution;
					}
					continue;
				// THEIRS keeps the same subject but, since addStudySubjectProperties stays true,
				// overwrites its fields with the file's values.
				case THEIRS:
					if(commit) {
						studySubject = matchingStudySubject;
					} else {
						studySubject = new StudySubject();
						studySubject.setSessions(new HashSet<>(matchingStudySubject.provideSessions()));
						studySubject.setStudy(study);
					}
					break;
				default:
					break;
				}
				if (resolution.remember) {
					rememberedStudySubjectResolution = resolution;
				}
			} else {
				// A subject with no match is new in both passes and is linked to the study before
				// its properties are set.
				if(commit) {
					studySubject = (StudySubject) TransformManager.get().createDomainObject(StudySubject.class);
					studySubject.setStudy(study);
				} else {
					studySubject = new StudySubject();
					studySubject.setStudy(study);
				}
				nStudySubjectsToImport++;
			}
			if (addStudySubjectProperties) {
				studySubject.setPublicID(publicId);
				studySubject.setControl(control);
				studySubject.setHeight(height);
				studySubject.setFootLength(footLength);
				studySubject.setFootLength2(footLength2);
				studySubject.setNotes(notes);
				studySubject.setDateOfBirth(dateOfBirth);
				studySubject.setFirstName(firstName);
				studySubject.setLastName(lastName);
			}
			// Sessions are searched among all descendants of the subject element, and every visit
			// advances currentSessionIndex even when the subject later turns out to have nothing
			// new.
			importSessions(studySubject, subjectElement.getElementsByTagName("session"), commit);
		}
	}
	
	/**
	 * Creates or updates the test definitions supplied for the study. A definition is skipped when
	 * one with the same test and condition is already registered, unless the MobilityLab property
	 * update_test_definitions_on_import is true; then the registered one is overwritten from the
	 * file.
	 */
	private void importTestDefinitions(Study study, NodeList testDefinitionElements, boolean commit) throws ParseException {
		// The set is cleared at each call, so its entries describe only the study or scope being
		// processed.
		importedTestDefinitionsThisStudy.clear();
	    for(int i = 0; i < testDefinitionElements.getLength(); i++) {
	    	Element testDefinitionEle = (Element)testDefinitionElements.item(i);
	    	String testId = testDefinitionEle.getAttribute("testName");
			String conditionId = testDefinitionEle.getAttribute("conditionName");
			if (testId.equals("MLK Walk")) {
				testId = "Walk";
			}
			if (testId.equals("ROM")) {
				// Planar ROM test. The condition must map to a registered joint.
				String joint = TestTypesMoveo.getInstance().getJointFromConditionName(conditionId);
				if(joint == null || joint.isEmpty()) { 
					String errorMessage = "Could not find registered joint name for Planar ROM test with condition: " + conditionId;
					LoggingUtil.logError(errorMessage);
	        		this.detailedMessage += "\u2022 " + errorMessage + "\n";
					nNotImportedTestDefinitions++;	    				    		    				
				}
			}
	    	// The commit flag is passed to the lookup so that the checking pass and the commit
	    	// pass may resolve definitions differently; what changes lies inside TestTypesUtil.
	    	TestDefinition alreadyRegisteredTestDefinition = TestTypesUtil.getTestDefinition(study, testId, conditionId, commit);
	    	if (alreadyRegisteredTestDefinition == null || MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("update_test_definitions_on_import")) {
	        	// In the checking pass, a second element with the same test and condition is
	        	// skipped and not counted; the commit pass makes no such check and relies on the
	        	// registry lookup above.
	        	if(!commit) {
	        		String testDefId = testId + "+" + conditionId;
	        		if(importedTestDefinitionsThisStudy.contains(testDefId)) {
	        			continue;
	        		}
	        		importedTestDefinitionsThisStudy.add(testId + "+" + conditionId);
	        	}
	    		nTestDefinitionsToImport++;
	
				String subjectInstructions = getChildText(testDefinitionEle, "subjectInstructions");
	
				String subjectInstructionsVideoPath = getChildText(testDefinitionEle, "subjectInstructionVideoPath");
				if (subjectInstructionsVideoPath.isEmpty()) {
					// Try the old representation if the new one was empty.
					subjectInstructionsVideoPath = getChildText(testDefinitionEle, "videoPath");
				}
	
				String adminInstructions = getChildText(testDefinitionEle, "adminInstructions");
	
				String adminInstructionsVideoPath = getChildText(testDefinitionEle, "adminInstructionVideoPath");
	
				// The record type is lowercased, so "FIXED" and "fixed" both match. "fixed" needs
				// a numeric recordDuration in seconds; any other value, including an empty
				// attribute, is treated as INDETERMINATE. The asserts run only when assertions are
				// enabled.
				String recordDurationTypeStr = testDefinitionEle.getAttribute("recordType").toLowerCase();
				int startDelay = 0;
				String startDelayStr = testDefinitionEle.getAttribute("startDelay");
				if (startDelayStr != null && startDelayStr.length() != 0)
					startDelay = Integer.parseInt(startDelayStr);
				int endDelay = 0;
				String endDelayStr = testDefinitionEle.getAttribute("endDelay");
				if (endDelayStr != null && !endDelayStr.isEmpty()) {
					endDelay = Integer.parseInt(endDelayStr);
				}
	
				int recordDuration = 0;
	
				RecordDurationType recordDurationType = null;
				if (recordDurationTypeStr.equals("fixed")) {
					String recordDurationStr = testDefinitionEle.getAttribute("recordDuration");
					assert recordDurationStr != null;
					assert recordDurationStr.length() != 0;
					recordDuration = Integer.parseInt(recordDurationStr);
					recordDurationType = RecordDurationType.FIXED;
				} else {
					assert recordDurationTypeStr.equals("indeterminate");
					recordDurationType = RecordDurationType.INDETERMINATE;
				}
				
				// Missing optional attributes fall back to defaults: a fixed display colour,
				// includeBeeps true and visible true. Boolean.valueOf turns any value other than
				// "true" (in any letter case) into false.
				String displayColor = testDefinitionEle.getAttribute("displayColor");
				if(displayColor == null || displayColor.isEmpty() ) {
					displayColor = "#4ac4d4";
				}

				Boolean includeBeeps = true;
				String includeBeepsString = testDefinitionEle.getAttribute("includeBeeps");
				if(includeBeepsString != null && !includeBeepsString.isEmpty() ) {
					includeBeeps = Boolean.valueOf(includeBeepsString);
				}
				Boolean visible = true;
				String visibleString = testDefinitionEle.getAttribute("visible");
				if(visibleString != null && !visibleString.isEmpty() ) {
					visible = Boolean.valueOf(visibleString);
				}
				
				NodeList audioCueEles = testDefinitionEle.getElementsByTagName("audioCue");
				ArrayList<Integer> audioCueTimesList = new ArrayList<Integer>();
				ArrayList<String> audioCuePathsList = new ArrayList<String>();
				// Audio cues are kept sorted by time, with the path list in the same positions,
				// because each time and its path are inserted at the same index.
				for (int iCue = 0; iCue < audioCueEles.getLength(); iCue++) {
					Element audioCue = (Element) audioCueEles.item(iCue);
					Integer audioCueTime = Integer.valueOf(audioCue.getAttribute("time"));
	
					// Collections.binarySearch returns -(insertion)-1 when the key is missing and
					// the index when found; flipping it gives the insertion point, or a negative
					// number that is negated. Example: with times [0, 5], time 3 gives -2, so 1,
					// giving [0, 3, 5]; then time 5 is found at 2, giving -3, negated to 3, so the
					// equal time goes after the existing one: [0, 3, 5, 5].
					int insertionPoint = -1 * Collections.binarySearch(audioCueTimesList, audioCueTime) - 1;
					if (insertionPoint < 0)
						insertionPoint = -insertionPoint;
	
					String audioCuePath = getChildText(audioCue, "audioCueFilePath");
					audioCueTimesList.add(insertionPoint, audioCueTime);
					audioCuePathsList.add(insertionPoint, audioCuePath);
				}
	            // Missing display names fall back to the internal test and condition names.
	            String testDisplayName = testDefinitionEle.getAttribute("testDisplayName");
	            if(testDisplayName.equals("")) {
	            	testDisplayName = testId;
	            }
	            String conditionDisplayName = testDefinitionEle.getAttribute("conditionDisplayName");
	            if(conditionDisplayName.equals("")) {
	            	conditionDisplayName = conditionId;
	            }
	            TestDefinition testDefinition = alreadyRegisteredTestDefinition;
	        	// The commit pass overwrites every field of a reused registered definition, so the
	        	// file's values replace the stored ones.
	        	if(commit) {
	        		if(testDefinition == null) {
	        			testDefinition = (TestDefinition) TransformManager.get().createDomainObject(TestDefinition.class);
	        		}
	        		testDefinition.setTestName(testId);
			           testDefinition.setTestDisplayName(testDisplayName);	    	   			
			        testDefinition.setConditionName(conditionId);	        	
			           testDefinition.setConditionDisplayName(conditionDisplayName);
	        		testDefinition.setAdminInstructions(adminInstructions);
	        		testDefinition.setAdminInstructionVideoPath(adminInstructionsVideoPath);
	        		testDefinition.setSubjectInstructions(subjectInstructions);
	        		testDefinition.setSubjectInstructionVideoPath(subjectInstructionsVideoPath);
	        		testDefinition.setRecordType(recordDurationType);
	        		testDefinition.setRecordDurationSeconds(recordDuration);
	        		testDefinition.setStartDelay(startDelay);
	        		testDefinition.setEndDelay(endDelay);
	        		testDefinition.setAudioCues(audioCueTimesList, audioCuePathsList);
	        		testDefinition.setDisplayColor(displayColor);
	        		testDefinition.setIncludeBeeps(includeBeeps);
	        		testDefinition.setVisible(visible);
	        	} else {
	        		// The checking pass builds a throwaway definition; the two empty strings fill
	        		// constructor slots that the commit pass sets nowhere.
	        		testDefinition = new TestDefinition(testId, testDisplayName, conditionId, conditionDisplayName, adminInstructions, adminInstructionsVideoPath, subjectInstructions, subjectInstructionsVideoPath, recordDurationType, recordDuration, startDelay, endDelay, "", "", displayColor, includeBeeps, visible);
	        		testDefinition.setAudioCues(audioCueTimesList, audioCuePathsList);
	        	}
				testDefinition.setStudy(study);
				importIntegrityConstraints(testDefinition, testDefinitionEle.getElementsByTagName("integrityConstraint") , commit);
			}
		}
	}
	        
	/**
	 * Adds protocol (test sequence) definitions that are not yet in the study under the same name;
	 * existing ones are never updated. Unlike test definitions, there is no duplicate check within
	 * the file in the checking pass.
	 */
	private void importTestSequenceDefinitions(Study study, NodeList testSequencelDefinitionElements, boolean commit) throws ParseException {
	    for(int i = 0; i < testSequencelDefinitionElements.getLength(); i++) {
	    	
	    	Element sequenceDefinitionEle = (Element)testSequencelDefinitionElements.item(i);
	    	String sequenceName = sequenceDefinitionEle.getAttribute("name");
			
	    	ProtocolDefinition alreadyRegisteredSequenceDefinition = TestSequenceUtil.getTestSequenceDefinition(study, sequenceName);
	    	if (alreadyRegisteredSequenceDefinition == null) {
	    		nSequenceDefinitionsToImport++;
	
				String testNames = sequenceDefinitionEle.getAttribute("testNames");
				boolean sequenceNamesUpdated = false;
				// testNames is a "::"-separated list; each "MLK Walk" entry becomes "Walk" and the
				// list is joined again, so "A::MLK Walk" is stored as "A::Walk". The
				// conditionNames and iterations lists are stored as given.
				String[] testNamesSplit = testNames.split("::");
				for (int iTestName = 0; iTestName < testNamesSplit.length; iTestName++) {
					String testName = testNamesSplit[iTestName];
					if (testName.equals("MLK Walk")) {
						// Convert the legacy "MLK Walk" test name to "Walk".
						testNamesSplit[iTestName] = "Walk";
						sequenceNamesUpdated = true;
					}
				}
				if (sequenceNamesUpdated) {
					testNames = "";
					for (int iTestName = 0; iTestName < testNamesSplit.length; iTestName++) {
						testNames += testNamesSplit[iTestName];
						if (iTestName < testNamesSplit.length - 1)
							testNames += "::";
					}
				}
	
				String conditionNames = sequenceDefinitionEle.getAttribute("conditionNames");
				String iterations = sequenceDefinitionEle.getAttribute("iterations");
				boolean isSiteUserQualification = Boolean.parseBoolean(sequenceDefinitionEle.getAttribute("isSiteUserQualification"));
				String recordingContextString = sequenceDefinitionEle.getAttribute("recordingContext");
				Boolean visible = true;
				String visibleString = sequenceDefinitionEle.getAttribute("visible");
				if(visibleString != null && !visibleString.isEmpty() ) {
					visible = Boolean.valueOf(visibleString);
				}
				// An empty or unknown recordingContext keeps BOTH; an unknown name only logs a
				// warning.
				RecordingContext recordingContextEnum = RecordingContext.BOTH;
				if (!recordingContextString.isEmpty()) {
					try {
						recordingContextEnum = RecordingContext.valueOf(recordingContextString);
					} catch (Exception e) {
						Log.getInstance().logWarning(
								"Could not find ProtocolDefinition.recordingContext enum for string: "
										+ recordingContextString);
					}
				}
	            ProtocolDefinition sequenceDefinition = null;
	        	if(commit) {
	        		sequenceDefinition = (ProtocolDefinition) TransformManager.get().createDomainObject(ProtocolDefinition.class);
	        	} else {
	        		sequenceDefinition = new ProtocolDefinition();
	        	}
	        	sequenceDefinition.setName(sequenceName);
				sequenceDefinition.setTestNames(testNames);
				sequenceDefinition.setTestConditions(conditionNames);
				sequenceDefinition.setTestIterations(iterations);
				sequenceDefinition.setIsSiteUserQualification(isSiteUserQualification);
				sequenceDefinition.setRecordingContext(recordingContextEnum);
				sequenceDefinition.setVisible(visible);
				sequenceDefinition.setStudy(study);
			}
		}
	}

	
	/*
	 *  Process the Trial xml information. 
	 */
    private boolean importTrials(Session session, NodeList trialElements, boolean commit) throws ParseException {
        // Returns true when at least one trial of the list was accepted; importSessions stores
        // this as the session's flag. Existing dates are read once, so trials are compared only
        // with those the study held when the call started.
        boolean atLeastOneTrialAdded = false;
		HashSet<Long> existingStudyTrialTimes = getStudyTrialTimes(session.getStudy());
    	for (int i = 0; i < trialElements.getLength(); i++) {
			Element element = (Element) trialElements.item(i);
			String analysisStatusStr = element.getAttribute("analysisStatus");
			String confirmationStatusStr = element.getAttribute("confirmationStatus");
			String confirmationReason = element.getAttribute("confirmationReason");

			// determine TrialAnalysisStatus
			TrialAnalysisStatus analysisStatus = TrialAnalysisStatus.NOT_ANALYZED;
			// Unknown status names log a warning and keep the default, NOT_ANALYZED or KEEP, so
			// they never abort the trial.
			if (!analysisStatusStr.isEmpty()) {
				try {
					analysisStatus = TrialAnalysisStatus.valueOf(analysisStatusStr);
				} catch (Exception e) {
					Log.getInstance().logWarning("Could not find TrialAnalysisStatus enum for string: " + analysisStatusStr);
				}
			}

			// determine TrialConfirmationStatus
			TrialConfirmationStatus confirmationStatus = TrialConfirmationStatus.KEEP;
			if (!confirmationStatusStr.isEmpty()) {
				try {
					confirmationStatus = TrialConfirmationStatus.valueOf(confirmationStatusStr);
				} catch (Exception e) {
					Log.getInstance().logWarning("Could not find TrialConfirmationStatus enum for string: " + confirmationStatusStr);
				}
			}
    	
        	// determine recording date.
			String dateString = element.getAttribute("date");
			Date date = null;
			if (!dateString.isEmpty()) {
				// The date is parsed only when present; a trial without a date never counts as a
				// duplicate. The duplicate test compares exact milliseconds, so times one
				// millisecond apart are distinct trials.
				date = parseXmlDate(dateString);
				// Check to see if this is a duplicate trial.
				if (existingStudyTrialTimes.contains(date.getTime())) {
					// there is already a trial with this time.
					// This happens if the user imports the same trial data a second time. This check prevents that.
					nDuplicateTrials++;
					continue;
				}
			} else {
				// The placeholder appears only in the progress text; the trial's date stays null.
				dateString = "Not Started";
			}
			currentTrialDate = dateString;
			updateTask();
			String notes = getChildText(element, "notes");
			String log = getChildText(element, "log");
			String dataUploadNotes = getChildText(element, "dataUploadNotes");
			String fileName = element.getAttribute("fileName");
			String externalId = element.getAttribute("externalId");
			String md5 = element.getAttribute("md5");
			String timezone = element.getAttribute("timezone");		
            // parseBoolean gives false for a missing attribute, so trials are left out of analysis
            // unless the file says "true".
            boolean includeInAnalysis = Boolean.parseBoolean(element.getAttribute("includeAnalysis"));

			
	    	// Retrieve existing test definition.
			TestDefinition testDefinition = null; 
			String[] testDefInfo = getTestDefinitionInfo(element);
	    	testDefinition = TestTypesUtil.getTestDefinition(session.getStudy(), testDefInfo[0], testDefInfo[1], commit);
	        // In the commit pass a missing definition drops the trial with a logged error. In the
	        // checking pass the trial is still accepted if the file itself supplies the
	        // definition, because such definitions are only registered by the commit pass. The
	        // ordering importTestDefinitions-before-importTrials in each pass makes this work.
	        if(testDefinition == null) {
	        	if(commit) {
					String errorMessage = "Could not find registered test definition with name: " + testDefInfo[0] + " and condition: " + testDefInfo[1];
					LoggingUtil.logError(errorMessage);
	        		this.detailedMessage += "\u2022 " + errorMessage + "\n";
					nNotImportedTrials++;	    				    		    				
					continue;
	        	} else {
	        		String testDefId = testDefInfo[0] + "+" + testDefInfo[1];
	        		if(!importedTestDefinitionsThisStudy.contains(testDefId)) {
	        			// Not among the test definitions imported from this file either.
						String errorMessage = "Could not find registered test definition with name: " + testDefInfo[0] + " and condition: " + testDefInfo[1];
						LoggingUtil.logError(errorMessage);
		        		this.detailedMessage += "\u2022 " + errorMessage + "\n";
						nNotImportedTrials++;	    				    		    				
	        			continue;
	        		}
	        	}
	        }
	        	        
			// We're good to import!
			Trial trial;
			DataUpload dataUpload;
	    	// Each trial gets its own DataUpload; only non-empty file name, notes and md5
	    	// attributes are copied onto it.
	    	if(commit) {
	    		trial = (Trial) TransformManager.get().createDomainObject(Trial.class);
	    		dataUpload = (DataUpload) TransformManager.get().createDomainObject(DataUpload.class);
	    	} else {
	    		trial = new Trial();
	    		dataUpload = new DataUpload();
	    	}
	    	if(!fileName.isEmpty()) {
    	   		dataUpload.setFileName(fileName);
	    	}
	    	if(!dataUploadNotes.isEmpty()) {
	    		dataUpload.setNotes(dataUploadNotes);
	    	}
	    	if(!md5.isEmpty()) {
	    		dataUpload.setMd5(md5);
	    	}
	    	
	    	trial.setSession(session);
	    	trial.setTestDefinition(testDefinition);
			trial.setNotes(notes);
			trial.setExternalId(externalId);
			trial.setLog(log);
	        trial.setAnalysisStatus(analysisStatus);
	        trial.setConfirmationStatus(confirmationStatus);
			trial.setConfirmationStatusString(confirmationReason);
			trial.setDate(date);
			trial.setDataUpload(dataUpload);
			trial.setIncludeInAnalysis(includeInAnalysis);
	        trial.setTimezone(timezone);
            importAnnotations(trial, element.getElementsByTagName("annotation"), commit);
            atLeastOneTrialAdded = true;
            nTrialsToImport++;
            // Only uploads with a file name are queued for the raw data check and copy.
            if(!dataUpload.getFileName().isEmpty()) {
            	rawDataFileNamesToImport.add(dataUpload.getFileName());
            }
		}
    	return atLeastOneTrialAdded;
    }

    /**
     * Accepts three forms in turn: a string of digits read as milliseconds since the epoch, then
     * sdf's compact pattern, then the Date.toString() pattern; if the last parse fails its
     * ParseException goes to the caller. An empty string returns null.
     */
    public Date parseXmlDate(String dateString) throws ParseException {
		if (dateString.equals(""))
			return null;

		Date date = null;

		try {
			// Long.valueOf throws NumberFormatException on any non-digit text, which is what moves
			// the parse on to the pattern forms.
			date = new Date(Long.valueOf(dateString));
		} catch (NumberFormatException e) {
			// First try the MobilityLab date format.
			try {
				date = sdf.parse(dateString);
			} catch (ParseException e1) {
				// Fall back to the JDK Date.toString() format.
				date = jdkSdf.parse(dateString);
			}
		}
		return date;
	}
	
    /**
     * Entry point run by the progress dialog: checks the file and selection, runs the checking
     * pass, asks the user to confirm a summary, then runs the commit pass and copies raw data. Any
     * exception in a pass is stored in returnStatus as a failure and ends the run, so callers
     * learn of errors only through returnStatus.
     */
    @Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		// The total is UNKNOWN because the work size is not known before the walk; progress is
		// shown through sub-task text only.
		monitor.beginTask("Importing data into database. Checking data.", IProgressMonitor.UNKNOWN);
		boolean commitChanges = false;

		NodeList rootElements = null;
		Element rootElement = null;
		NodeList studyElements = null;
		NodeList subjectElements = null;
		NodeList sessionElements = null;
		NodeList trialElements = null;
		NodeList testDefinitionElements = null;
		NodeList testSequenceDefinitionElements = null;
		NodeList globalPropertyElements = null;
		NodeList phiWarnings = null;

		// Define terms to use for study and session based on the state. These
		// come more or less straight out of the UI depending on the
		// application state.
		String studyString;
		String sessionString;
		// In the MOBILITY_CLINIC application state the UI calls studies subject groups and
		// sessions sequences, so the messages use those words.
		if (Activator.getApplicationState().equals("MOBILITY_CLINIC")) {
			studyString = "subject group";
			sessionString = "sequence";
		} else {
			studyString = "study";
			sessionString = "session";
		}
		
		try {
			// Parse errors are reported through returnStatus instead of an exception and are shown
			// with their details before returning.
			Document xmlDocument = XmlUtilCommon.parseXmlFromFile(xmlDataFile, returnStatus);
			if (returnStatus.failure()) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialogWithDetails.openError(shell, "Import Error",
								"Issues were encountered parsing the file you are importing. Click on the \"Details\" button for more information.",
								returnStatus.getException(), null);

					}
				});
				return;
			}

			rootElements = xmlDocument.getElementsByTagName("MobilityLabExport");
			if (rootElements.getLength() == 0) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openError(shell, "Import Error",
								"The import file is invalid.\n\nThe import file should have MobilityLabExport as the top level element.");
					}
				});
				return;
			}

			rootElement = (Element) rootElements.item(0);
			// getElementsByTagName matches at any depth, so a study export also lists its nested
			// subjects, sessions and trials in these lists; the scope order below decides which
			// list is imported.
			studyElements = rootElement.getElementsByTagName("study");
			subjectElements = rootElement.getElementsByTagName("studySubject");
			sessionElements = rootElement.getElementsByTagName("session");
			trialElements = rootElement.getElementsByTagName("trial");
			testSequenceDefinitionElements = rootElement.getElementsByTagName("testSequenceDefinition");
			testDefinitionElements = rootElement.getElementsByTagName("testDefinition");
			globalPropertyElements = rootElement.getElementsByTagName("globalProperty");
			phiWarnings = rootElement.getElementsByTagName("phiWarning");

			String message = null;

			final ReturnStatus dialogStatus = new ReturnStatus();

			// The first non-empty kind in this order sets the scope: study, studySubject, session,
			// trial, testSequenceDefinition, testDefinition, globalProperty. For example, a file
			// holding one session with trials is a SESSION import, and its trials are reached
			// through the session, not through the TRIAL branch.
			if (studyElements.getLength() > 0) {
				importScope =  ImportScope.STUDY;

				if (Activator.getApplicationState().equals("MOBILITY_CLINIC")) {
					message = "You are about to import one or more subject groups into your workspace.";
				} else {
					message = "You are about to import one or more studies into your workspace.";
				}

			} else if (subjectElements.getLength() > 0)
			{
				importScope =  ImportScope.STUDY_SUBJECT;
				// Scopes below STUDY need a target chosen beforehand; the check runs inside the UI
				// runnable, which marks dialogStatus so this thread can stop after syncExec
				// returns.
				if (currentStudy == null) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell, "No " + studyString + " selected",
									"You are attempting to import subject data, but you need to first select a "
											+ studyString + " to import these data into.");
							dialogStatus.setFailure();
						}
					});
				}
				if (dialogStatus.failure()) {
					return;
				}
				String currentStudyName = currentStudy.getName();
				message = "You are about to import one or more subjects into the selected " + studyString
						+ " named " + currentStudyName + ".";
			} else if (sessionElements.getLength() > 0) {
				importScope = ImportScope.SESSION;
				if (currentStudySubject == null) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell, "No subject selected", "You are attempting to import "
									+ sessionString + " data, but you need to first select a subject to import these data into.");
							dialogStatus.setFailure();
						}
					});
				}
				if (dialogStatus.failure()) {
					return;
				}
				String studySubjectName = currentStudySubject.getPublicID();
				message = "You are about to import one or more sessions into the selected subject with public ID "
						+ studySubjectName + ".";
			} else if (trialElements.getLength() > 0) {
				importScope = ImportScope.TRIAL;
				// A trial import needs both a subject and a session; only one error dialog is
				// shown, for the first missing item.
				if (currentStudySubject == null) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell, "No subject selected",
									"You are attempting to import trial data, but you need to first select a subject to import these data into.");
							dialogStatus.setFailure();
						}
					});
				} else if (currentSession == null) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell,"No " + sessionString  + " selected",
									"You are attempting to import trial data, but you need to first select a session to import these data into.");
							dialogStatus.setFailure();
						}
					});
				}
				if (dialogStatus.failure()) {
					return;
				}
				String sessionType = currentSession.getType();
				message = "You are about to import one or more trials into your selected " + sessionType + "  " + sessionString + ".";
			} else if (testSequenceDefinitionElements.getLength() > 0) {
				importScope = ImportScope.SEQUENCE_DEFINITION;
				if (currentStudy == null) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell, "No " + studyString + " selected",
									"You are attempting to import test sequence definitions, but you need to first select a "
											+ studyString + " to import these into.");
							dialogStatus.setFailure();
						}
					});
				}
				if (dialogStatus.failure()) {
					return;
				}
				String currentStudyName =  currentStudy.getName();
				message = "You are about to import one or more test sequences into the selected study named "
						+ currentStudyName + ".";
			} else if (testDefinitionElements.getLength() > 0) {
				importScope = ImportScope.TEST_DEFINITION;
				if (currentStudy == null) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(shell, "No " + studyString +  " Selected",
									"You are attempting to import test definitions, but you need to first select a "
											+ studyString + " to import these into.");
							dialogStatus.setFailure();
						}
					});
				}
				if (dialogStatus.failure()) {
					return;
				}
				String currentStudyName = currentStudy.getName();
				message = "You are about to import one or more test definitions into the selected " + studyString + " named " + currentStudyName + ".";
			} else if (globalPropertyElements.getLength() > 0) {
				importScope = ImportScope.GLOBAL_PROPERTIES;
				message = "You are about to import one or more global properties into your workspace";
			} else {
				MessageDialog.openWarning(shell, "Import Warning", "The import file does not contain any data to import.");
				return;
			}

			
			// The per-kind counts are appended below this header after the checking pass has run.
			message = message + "\n\nImport Details\n";

			// Global properties are handled in every scope, not just GLOBAL_PROPERTIES, so
			// properties bundled with any export are counted and later written.
			importGlobalPropertiesDefinitions(globalPropertyElements, commitChanges);

			// The scope switch appears twice, once per pass, and the two copies must stay
			// identical, since the commit pass replays answers and session flags in the order this
			// checking pass produced them.
			switch(importScope) {	
			case GLOBAL_PROPERTIES: {
				break;
			}
			case STUDY:{				
			    importStudies(studyElements, commitChanges);
				break;
			}
			case SEQUENCE_DEFINITION: {
			    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
			    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
				break;
			}
			case SESSION: {
			    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
			    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
			    importSessions(currentStudySubject, sessionElements, commitChanges);
				break;
			}
			case STUDY_SUBJECT: {
			    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
			    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
	            importSubjects(currentStudy, subjectElements, commitChanges);
				break;
			}
			case TEST_DEFINITION: {
			    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
				break;
			}
			case TRIAL: {
			    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
			    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
			    importTrials(currentSession, trialElements, commitChanges);
				break;
			}
			default: {
				break;
			}	
				
			}
			// Get user feedback.
			if (cancelling) {
				// The user has already cancelled in a conflict dialog, so no summary or
				// confirmation is shown.
				return;
			}

			// When nothing new was found, for example when every trial duplicates an existing
			// date, the user is told and nothing is written.
			if ((nStudiesToImport == 0) && (nStudySubjectsToImport == 0) && (nSessionsToImport == 0) && (nTrialsToImport == 0) && (nTestDefinitionsToImport == 0) && (nSequenceDefinitionsToImport == 0) && (nGlobalPropertiesToImport == 0)) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(shell, "Import Information", "The import file does not contain any new data to import.");
					}
				});
				monitor.done();
				return;
			}
			
			// Check that raw data files are available.
			int nMissingRawDataFiles = 0;
			// Raw files are looked up in a rawData folder beside the XML file and copied to the
			// monitor data folder of the workspace; this pass only counts the ones that are
			// missing or rejected.
			String rawDataFolderName = xmlDataFile.getParent() + File.separator + "rawData"; 
			String monitorDataFolder = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + ModelProvider.MONITOR_DATA_FOLDER;
			for(String rawDataFileName : rawDataFileNamesToImport) {
				File destinationFile = new File(monitorDataFolder + File.separator + rawDataFileName);
				File rawDataFile = new File(rawDataFolderName + File.separator + rawDataFileName);
				// A name whose resolved path leaves either folder is rejected and counted as
				// missing.
				if(!isWithinFolder(monitorDataFolder, destinationFile) || !isWithinFolder(rawDataFolderName, rawDataFile)) {
					Console.writeToLogConsole("Invalid raw data file name for import: " + rawDataFileName);
					nMissingRawDataFiles++;
					continue;
				}
				// A file already in the workspace counts as present even when the rawData folder
				// lacks it.
				if(destinationFile.exists()) {
					continue;
				}
				if(!rawDataFile.exists()) {
					Console.writeToLogConsole("Could not find raw data file for import: " + rawDataFolderName + File.separator + rawDataFileName);
					nMissingRawDataFiles++;
				}				
			}

			if(nMissingRawDataFiles > 0) {
				message += " \u2022 **WARNING**: " + nMissingRawDataFiles + " of " + rawDataFileNamesToImport.size() + " raw data files could not be found. If you wish to import raw data with these trials, make sure you have a folder named \"rawData\" in the same folder as the XML import file and that all raw data is present here.\n";
			}
			
			// Each scope reports its own counts and those of the scopes below it.
			switch(importScope) {
			// The cases fall through, so each scope reports its own count and those of the kinds
			// below it: a TRIAL import lists trials, then sequences, test definitions and global
			// properties, each only when non-zero; a STUDY import lists all seven.
			case STUDY: {
				if (nStudiesToImport > 0) {
					if (Activator.getApplicationState().equals("MOBILITY_CLINIC")) {
						message += " \u2022 New subject groups to be imported: " + nStudiesToImport + "\n";
					} else {
						message += " \u2022 New " + studyString + " to be imported: " + nStudiesToImport + "\n";
					}
				}
				// fall through
			}
			case STUDY_SUBJECT:{
				if (nStudySubjectsToImport > 0) {
					message += " \u2022 New subjects to be imported: " + nStudySubjectsToImport + "\n";
				}
				// fall through
			}
			case SESSION: {
				if (nSessionsToImport > 0 && !Activator.getApplicationState().equals("MOBILITY_CLINIC")) {
					message += " \u2022 New " + sessionString + " to be imported: " + nSessionsToImport + "\n";
				}
				// fall through
			}
			case TRIAL: {
				if (nTrialsToImport > 0) {
					message += " \u2022 New trials to be imported: " + nTrialsToImport + "\n";
				}
				// fall through
			}
			case SEQUENCE_DEFINITION: {
				if (nSequenceDefinitionsToImport > 0) {
					message += " \u2022 New test sequence definitions to be imported: "	+ nSequenceDefinitionsToImport + "\n";
				}
				// fall through
			}
			case TEST_DEFINITION: {
				if (nTestDefinitionsToImport > 0) {
					message += " \u2022 New test definitions to be imported: "	+ nTestDefinitionsToImport + "\n";
				}
				// fall through
			}
			case GLOBAL_PROPERTIES: {
				if (nGlobalPropertiesToImport > 0) {
					message += " \u2022 New global properties to be imported: "	+ nGlobalPropertiesToImport + "\n";
				}
				break;
			}
			}
				
			// Duplicate, dropped-trial and dropped-definition counts are reported for every scope.
			if (nDuplicateTrials > 0) {
				message += " \u2022 Duplicate trials not imported (same recording date): " + nDuplicateTrials + "\n";
			}
			

			if(nNotImportedTrials > 0) {
				message +=  " \u2022 **WARNING** Trials not imported: " + nNotImportedTrials + " (see Details)\n";
			}
			
			if(nNotImportedTestDefinitions > 0) {
				message +=  " \u2022 **WARNING** Test definitions not imported: " + nNotImportedTestDefinitions + " (see Details)\n";
			}
			
						
			// A phiWarning element anywhere in the export adds this warning.
			if(phiWarnings.getLength() > 0 ) {			    
				message +=  " \u2022 **WARNING**: The XML metadata you are about to import has been de-identified and is missing some original data that was identified as PHI.\n";
			}
			// Ask for user confirmation.
			final String finalMessage = message;
			// The answer is passed back through returnStatus because the dialog runs on the UI
			// thread; the details section appears only when detailedMessage has text.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					boolean ok = MessageDialogWithDetails.openConfirm(shell, "Confirm Import", finalMessage + "\nContinue?", detailedMessage.isEmpty()? null: detailedMessage);
					returnStatus.setReturnObject(ok ? Boolean.TRUE : Boolean.FALSE);
				}
			});
			// Only an explicit TRUE continues; a closed dialog or a missing answer returns without
			// writing.
			if (returnStatus.getReturnObject() == null || (Boolean) returnStatus.getReturnObject() != true) {
				return;
			}

			// The confirmation answer is cleared so that returnStatus can later carry the commit
			// pass's outcome.
			returnStatus.clear();

		} catch (Exception e) {
			// Any exception from the checking pass, including failed enum or number parsing, ends
			// the import before anything is written.
			returnStatus.setFailure("Error encountered loading " + studyString  + " data", e);
			monitor.done();
			return;
		}

		// Counters, remembered answers and the session index go back to their starting values so
		// that the commit pass replays the queued answers and session flags from the beginning and
		// recounts what it creates.
		if(doCommit) {
			// Reset accumulators.
			rememberedStudyResolution = null;
			rememberedStudySubjectResolution = null;
			currentSessionIndex = -1;
			nStudiesToImport = 0;
			nStudySubjectsToImport = 0;
			nSessionsToImport = 0;
			nTrialsToImport = 0;
			nNotImportedTrials = 0;
			nDuplicateTrials = 0;
			nTestDefinitionsToImport = 0;
			nNotImportedTestDefinitions = 0;
			detailedMessage = "";
			nSequenceDefinitionsToImport = 0;

			// From here, every import method creates domain objects through TransformManager
			// instead of plain instances.
			commitChanges = true;
			monitor.setTaskName("Importing data into database. Writing changes.");
	
			try {		
				importGlobalPropertiesDefinitions(globalPropertyElements, commitChanges);
				// While local-only storage is on, the transforms created by the commit pass are
				// held locally; the finally block switches it off and flushes them once the writes
				// are done.
				LocalTransformPersistence.get().getCommitToStorageTransformListener().setLocalStorageOnly(true);
				switch(importScope) {		
				case STUDY:{				
				    importStudies(studyElements, commitChanges);
					break;
				}
				case SEQUENCE_DEFINITION: {
				    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
				    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
					break;
				}
				case SESSION: {
				    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
				    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
				    importSessions(currentStudySubject, sessionElements, commitChanges);
					break;
				}
				case STUDY_SUBJECT: {
				    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
				    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
		            importSubjects(currentStudy, subjectElements, commitChanges);
					break;
				}
				case TEST_DEFINITION: {
				    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
					break;
				}
				case TRIAL: {
				    importTestDefinitions(currentStudy, testDefinitionElements, commitChanges);
				    importTestSequenceDefinitions(currentStudy, testSequenceDefinitionElements, commitChanges);
				    importTrials(currentSession, trialElements, commitChanges);
					break;
				}
				default: {
					break;
				}	
				}
	            // Import raw data files as well, if we're committing changes.
				String rawDataFolderName = xmlDataFile.getParent() + File.separator + "rawData"; 
				// Names are rebuilt from rawDataFileNamesToImport and checked again against both
				// folders before anything is copied.
				String monitorDataFolder = WorkspaceUtil.getWorkingDataDirectoryAsFile().getPath() + File.separator + ModelProvider.MONITOR_DATA_FOLDER;
				monitor.setTaskName("Copying raw data into workspace");
				for(String rawDataFileName : rawDataFileNamesToImport) {
					File destination = new File(monitorDataFolder + File.separator + rawDataFileName);
					File rawDataFile = new File(rawDataFolderName + File.separator + rawDataFileName);
					if(!isWithinFolder(monitorDataFolder, destination) || !isWithinFolder(rawDataFolderName, rawDataFile)) {
						Console.writeToLogConsole("Skipping invalid raw data file name: " + rawDataFileName);
						continue;
					}
					// Files are copied only when the destination is absent and the source exists,
					// so missing sources are skipped without an error.
					if(!destination.exists() && rawDataFile.exists()) {
						// No point in copying over an existing file.
						Console.writeToLogConsole("Copying file: " + rawDataFile.getName());
						monitor.subTask("Copying file: " + rawDataFile.getName());

						// The flags are named so the copy is done without a checksum check and
						// without overwriting an existing destination.
						boolean useChecksum = false;
						boolean overwriteIfExists = false;
						FileUtil.copyFile(rawDataFile, destination, useChecksum, overwriteIfExists);
					}
				}
			} catch (Exception e) {
				// A failure here returns without the success dialog; the finally block below still
				// runs.
				returnStatus.setFailure("Error encountered converting " + studyString + " data to new database format", e);
				monitor.done();
				return;
			} finally {
				// The finally block runs after both success and failure. It sets TRUE as the
				// return object when the commit pass created at least one trial.
				if(nTrialsToImport > 0) {
	            	returnStatus.setReturnObject(Boolean.TRUE);
	            }			
				// Re-enable remote storage and flush the pending transforms.
				MobilityLabRcpCommitToStorageTransformListener mobilityLabRcpCommitToStorageTransformListener = 
						((MobilityLabRcpCommitToStorageTransformListener) LocalTransformPersistence.get().getCommitToStorageTransformListener());

				// Remote storage is enabled again and the pending transforms are flushed; after a
				// short pause, requests still waiting for a response are cleared and the local
				// transform list is emptied.
				mobilityLabRcpCommitToStorageTransformListener.setLocalStorageOnly(false);
				mobilityLabRcpCommitToStorageTransformListener.flush();
				Thread.sleep(200);// add in a pause
				mobilityLabRcpCommitToStorageTransformListener.clearPriorRequestsWithoutResponse();
				TransformManager.get().clearTransforms();
			}
		}
		// The view, when one was given, is reset to its first state so that it shows the new data,
		// and then the success message is shown on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					view.resetInitialView();
				}
				MessageDialog.openInformation(shell, "Import Progress", "Import Successful");
			}
		});
		monitor.done();
	}
	
	/**
	 * Shows the latest study name, subject ID and trial date; each is only overwritten when a new
	 * item of that kind starts, so earlier values stay visible until then.
	 */
	void updateTask() {
		monitor.subTask(currentStudyName + "  ||  Subject: " + currentSubjectID + "  ||  Trial: " + currentTrialDate);
	}

}
