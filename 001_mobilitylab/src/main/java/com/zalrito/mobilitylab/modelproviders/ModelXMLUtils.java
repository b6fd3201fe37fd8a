/*
 * Builds a DOM XML export of a study hierarchy (study, subjects, sessions, trials and their
 * metrics) together with the test definitions, protocol definitions and study properties they use,
 * and checks that an import file holds only test and test sequence definitions. Each "ToXML"
 * method creates one element, appends it to the parent it is given, writes its attributes (null
 * becomes an empty string, 0 or false) and then adds identity and audit attributes through
 * writeBaseXML. Public overloads pass topElement true, and nested calls pass false. A nested
 * study, subject or session is written only when one of its completed trials is in the trial
 * export list, if a list is given. Only the top-level node writes the test definitions its trials
 * use, and child collections are sorted by display name through ModelProvider before they are
 * written.
 */
package com.zalrito.mobilitylab.modelproviders;

import com.zalrito.common.util.jvm.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.DomainBaseVersionable;
import com.zalrito.mobilitylab.cs.persistent.DomainBaseVersionableOPDM;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.motionstudio.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stateless static helpers; the caller owns the Document and the root element and must create both
 * before calling in.
 */
public class ModelXMLUtils {

	/**
	 * Writes the id on every element, plus opdmId and opdmSynchronized only for OPDM-backed
	 * objects; the audit dates are written through String.valueOf, so they take the date object's
	 * string form rather than the epoch milliseconds used for startDate and endDate.
	 */
	protected static void writeBaseXML(DomainBaseVersionable o, Element ele) throws IOException {
		
		ele.setAttribute("id", Long.toString(o.getId()));
		
		if (o instanceof DomainBaseVersionableOPDM) {
			ele.setAttribute("opdmId", Long.toString(((DomainBaseVersionableOPDM)o).providePrimitiveOpdmId()));
			ele.setAttribute("opdmSynchronized", Boolean.toString(((DomainBaseVersionableOPDM)o).providePrimitiveOpdmSynchronized()));
		}
		
		if (o.getCreationDate() != null) {
			ele.setAttribute("creationDate", String.valueOf(o.getCreationDate()));
		}
		
		if (o.getLastModificationDate() != null) {
			ele.setAttribute("lastModifiedDate", String.valueOf(o.getLastModificationDate()));
		}

		// A null user or the user named "Default User" leaves the attribute out, so only named
		// users are recorded.
		if (o.getCreationUser() != null && !"Default User".equals(o.getCreationUser().getUserName())) {
			ele.setAttribute("creationUsername", o.getCreationUser().getUserName());
		}

		if (o.getLastModificationUser() != null && !"Default User".equals(o.getLastModificationUser().getUserName())) {
			ele.setAttribute("lastModifiedUsername", o.getLastModificationUser().getUserName());
		}

	}

	/**
	 * Entry point for exporting a whole study: topElement true means the trial filter does not
	 * suppress the study itself.
	 */
	public static void studyToXML(Study s, Document doc, Element root, List<Trial> trialExportList, boolean exportMetrics) throws IOException {
		studyToXML(s, doc, root, true, trialExportList, exportMetrics);
	}

	/**
	 * The topElement flag selects both whether the trial filter can skip this study and whether
	 * test definitions are written under it.
	 */
	public static void studyToXML(Study s, Document doc, Element root, boolean topElement, List<Trial> trialExportList, boolean exportMetrics) throws IOException {
		
		// Example: with export list [t1] and completed trials [t2, t3], no match is found and
		// nothing is appended; a non-null but empty list never matches, so every nested study is
		// skipped.
		if (trialExportList != null && !topElement) {
			boolean match = false;
			List<Trial> completedTrials = s.provideCompletedTrials();
			for (Trial trial: trialExportList) {
				if (completedTrials.contains(trial)) {
					match = true;
					break;
				}
			}
			
			if (!match) {
				return;
			}
		}
		
		// The element is attached first and filled afterwards; DOM lets the order of attributes
		// and children vary without changing the result.
		Element study = doc.createElement("study");
		root.appendChild(study);

		Element description = doc.createElement("description");
		study.appendChild(description);
		description.setTextContent(s.getDescription() == null ? "" : s.getDescription());

		study.setAttribute("name", s.getName() == null ? "" : s.getName());
		// Start and end dates are stored as epoch milliseconds, or as an empty string when unset.
		study.setAttribute("startDate", s.getStartDate() == null ? "" : String.valueOf(s.getStartDate().getTime()));
		study.setAttribute("endDate", s.getEndDate() == null ? "" : String.valueOf(s.getEndDate().getTime()));
		// A null Boolean is written as "false".
		study.setAttribute("uploadData", Boolean.toString(s.getUploadData() == null ? false : s.getUploadData()));
		study.setAttribute("usesSites", Boolean.toString(s.getUsesSites() == null ? false : s.getUsesSites()));

		writeBaseXML(s, study);

		// Only the top-level study carries test definitions: with a filter they come from the
		// exported trials, otherwise from all of the study's definitions.
		if (topElement) {
			
			if (trialExportList != null) {
				trialTestDefinitionsToXML(trialExportList, doc, study);
			} else {
				ArrayList<TestDefinition> testDefinitions = s.provideTestDefinitions();
				ModelProvider mp = ModelProvider.getInstance();
				// Sorting by display name before de-duplication means the first definition in
				// display order wins for each test and condition pair.
				testDefinitions = (ArrayList<TestDefinition>)mp.sort(testDefinitions, mp.new ByDisplayName());
				testDefinitionsToXML(testDefinitions, doc, study);			
			}
		}
		
		// Protocol definitions are exported regardless of the trial filter
		{
			List<ProtocolDefinition> testSequenceDefinitions = s.provideProtocolDefinitions();
			for (ProtocolDefinition testSequenceDefinition: testSequenceDefinitions) {
				testSequenceToXML(testSequenceDefinition, doc, study);
			}
		}
		
		{
			// Study properties are written in display-name order and are never filtered by trials.
			ArrayList<StudyProperty> studyProperties = s.provideStudyProperties();
			ModelProvider mp = ModelProvider.getInstance();
			studyProperties = (ArrayList<StudyProperty>)mp.sort(studyProperties, mp.new ByDisplayName());
			for (StudyProperty studyProperty : studyProperties) {
				studyPropertyToXML(studyProperty, doc, study);
			}
		}
			
		{
			ArrayList<StudySubject> studySubjects = s.provideStudySubjects();
			ModelProvider mp = ModelProvider.getInstance();
			studySubjects = (ArrayList<StudySubject>)mp.sort(studySubjects, mp.new ByDisplayName());
			for (StudySubject studySubject: studySubjects) {
				// Subjects are nested with topElement false, so each one checks the trial filter
				// itself and writes no test definitions of its own.
				studySubjectToXML(studySubject, doc, study, false, trialExportList, exportMetrics);
			}
		}
		
	}

	public static void studyPropertyToXML(StudyProperty studyProperty, Document doc, Element study) throws IOException {

		Element studyPropertyEle = doc.createElement("studyProperty");
		study.appendChild(studyPropertyEle);

		studyPropertyEle.setAttribute("name", studyProperty.getName() == null ? "" : studyProperty.getName());
		studyPropertyEle.setTextContent(studyProperty.getValue() == null ? "" : studyProperty.getValue());

		writeBaseXML(studyProperty, studyPropertyEle);
	}

	/**
	 * Entry point for exporting one subject, which is written even if none of its trials are in
	 * the export list.
	 */
	public static void studySubjectToXML(StudySubject studySubject, Document doc, Element study, List<Trial> trialExportList, boolean exportMetrics) throws IOException {
		studySubjectToXML(studySubject, doc, study, true, trialExportList, exportMetrics);
	}

	public static void studySubjectToXML(StudySubject studySubject, Document doc, Element study, boolean topElement, List<Trial> trialExportList, boolean exportMetrics) throws IOException {
		
		// Same rule as for studies: a nested subject with no completed trial in the export list
		// produces no element at all.
		if (trialExportList != null && !topElement) {
			boolean match = false;
			List<Trial> completedTrials = studySubject.provideCompletedTrials();
			for (Trial trial: trialExportList) {
				if (completedTrials.contains(trial)) {
					match = true;
					break;
				}
			}
			
			if (!match) {
				return;
			}
		}

		Element studySubjectEle = doc.createElement("studySubject");
		study.appendChild(studySubjectEle);

		Element notes = doc.createElement("notes");
		studySubjectEle.appendChild(notes);
		notes.setTextContent(studySubject.getNotes() == null ? "" : studySubject.getNotes());

		studySubjectEle.setAttribute("publicId", studySubject.getPublicID() == null ? "" : studySubject.getPublicID());
		studySubjectEle.setAttribute("control", Boolean.toString(studySubject.getControl()));
		// Missing height and foot lengths are written as 0 rather than left out, so a reader
		// cannot tell an unset value from a zero.
		studySubjectEle.setAttribute("height", Integer.toString(studySubject.getHeight() == null ? 0 : studySubject.getHeight()));
		studySubjectEle.setAttribute("footLength", Double.toString(studySubject.getFootLength() == null ? 0 : studySubject.getFootLength()));
		studySubjectEle.setAttribute("footLength2", Double.toString(studySubject.getFootLength2() == null ? 0 : studySubject.getFootLength2()));
		studySubjectEle.setAttribute("firstName", studySubject.getFirstName() == null ? "" : studySubject.getFirstName());
		studySubjectEle.setAttribute("lastName", studySubject.getLastName() == null ? "" : studySubject.getLastName());
		// Date of birth is written in epoch milliseconds, like the study dates.
		studySubjectEle.setAttribute("dateOfBirth", studySubject.getDateOfBirth() == null ? "" : String.valueOf(studySubject.getDateOfBirth().getTime()));

		writeBaseXML(studySubject, studySubjectEle);
		
		if (topElement) {
			// A top-level subject writes test definitions for all of its trials, with no reference
			// to trialExportList.
			trialTestDefinitionsToXML(studySubject.provideTrials(), doc, studySubjectEle);			
		}

		{
			ArrayList<Session> sessions = studySubject.provideSessions();
			ModelProvider mp = ModelProvider.getInstance();
			sessions = (ArrayList<Session>)mp.sort(sessions, mp.new ByDisplayName());
			for (Session session: sessions) {
				// Sessions are nested with topElement false, so the trial filter is applied again
				// at session level.
				sessionToXML(session, doc, studySubjectEle, false, trialExportList, exportMetrics);
			}
		}

	}

	/**
	 * Entry point for exporting one session regardless of the trial filter.
	 */
	public static void sessionToXML(Session session, Document doc, Element studySubject, List<Trial> trialExportList, boolean exportMetrics) throws IOException {
		sessionToXML(session, doc, studySubject, true, trialExportList, exportMetrics);
	}

	public static void sessionToXML(Session session, Document doc, Element studySubjectEle, boolean topElement, List<Trial> trialExportList, boolean exportMetrics) throws IOException {
		
		// A nested session is kept only if at least one of its completed trials is in the export
		// list.
		if (trialExportList != null && !topElement) {
			boolean match = false;
			List<Trial> completedTrials = session.provideCompletedTrials();
			for (Trial trial: trialExportList) {
				if (completedTrials.contains(trial)) {
					match = true;
					break;
				}
			}
			
			if (!match) {
				return;
			}
		}
		
		Element sessionEle = doc.createElement("session");
		studySubjectEle.appendChild(sessionEle);

		Element notes = doc.createElement("notes");
		sessionEle.appendChild(notes);
		notes.setTextContent(session.getNotes() == null ? "" : session.getNotes());

		sessionEle.setAttribute("type", session.getType() == null ? "" : session.getType());

		writeBaseXML(session, sessionEle);
		
		if (topElement) {
			// When filtering, the test definitions come from the exported trials rather than the
			// session's own trials.
			if (trialExportList != null) {
				trialTestDefinitionsToXML(trialExportList, doc, sessionEle);
			} else {
				// Date-sorted trials give a consistent ordering
				trialTestDefinitionsToXML(session.providedDateSortedTrials(), doc, sessionEle);
			}
		}

		{
			ArrayList<Trial> trials = session.provideTrials();
			ModelProvider mp = ModelProvider.getInstance();
			trials = (ArrayList<Trial>)mp.sort(trials, mp.new ByDisplayName());
			for (Trial trial: trials) {
				// Skip trials that have lost their session association
				if (trial.getSession() != null && (trialExportList == null || trialExportList.contains(trial)) ) {
					// Nested trials do not embed their test definition, because an ancestor
					// element already wrote the shared definitions.
					trialToXML(trial, doc, sessionEle, false, exportMetrics);
				}
			}
		}
	}

	/**
	 * Entry point for exporting one trial, which then embeds its own test definition.
	 */
	public static void trialToXML(Trial trial, Document doc, Element session, boolean exportMetrics) throws IOException {
		trialToXML(trial, doc, session, true, exportMetrics);
	}

	/**
	 * Writes the trial's text fields as child elements and its scalar fields as attributes, then
	 * optionally its test definition and metrics.
	 */
	public static void trialToXML(Trial trial, Document doc, Element sessionEle, boolean topElement, boolean exportMetrics) throws IOException {
		Element trialEle = doc.createElement("trial");
		sessionEle.appendChild(trialEle);

		Element notes = doc.createElement("notes");
		trialEle.appendChild(notes);
		notes.setTextContent(trial.getNotes() == null ? "" : trial.getNotes());

		Element log = doc.createElement("log");
		trialEle.appendChild(log);
		log.setTextContent(trial.getLog() == null ? "" : trial.getLog());

		// The dataUploadNotes element is always added and stays empty when there is no data upload
		// or it has no notes.
		Element dateUploadNotes = doc.createElement("dataUploadNotes");
		trialEle.appendChild(dateUploadNotes);
		if (trial.getDataUpload() != null && trial.getDataUpload().getNotes() != null) {
			dateUploadNotes.setTextContent(trial.getDataUpload().getNotes());
		}

		// The status is converted through Trial.provideStatusXmlString, so the XML form comes from
		// that mapping and not from the enum's name.
		trialEle.setAttribute("status", Trial.provideStatusXmlString(trial.getStatus()));
		trialEle.setAttribute("fileName", trial.getDataUpload() == null || trial.getDataUpload().getFileName() == null ? "" : trial.getDataUpload().getFileName());
		trialEle.setAttribute("date", trial.getDate() == null ? "" : String.valueOf(trial.getDate().getTime()));
		trialEle.setAttribute("includeAnalysis", Boolean.toString(trial.getIncludeInAnalysis()));
		// The trial's test definition must be non-null here, since its test and condition names
		// are read without a guard.
		trialEle.setAttribute("testName", trial.getTestDefinition().getTestName() == null ? "" : trial.getTestDefinition().getTestName());
		trialEle.setAttribute("conditionName", trial.getTestDefinition().getConditionName() == null ? "" : trial.getTestDefinition().getConditionName());
		trialEle.setAttribute("externalId", trial.getExternalId() == null ? "" : trial.getExternalId());
		// Without a data upload, both fileName and md5 are written as empty strings.
		trialEle.setAttribute("md5", trial.getDataUpload() == null || trial.getDataUpload().getMd5() == null ? "" : trial.getDataUpload().getMd5());
		
		writeBaseXML(trial, trialEle);
				
		// Only a top-level trial embeds a testDefinition child; nested trials rely on the
		// definitions written higher up.
		if (topElement) {
			testDefinitionToXML(trial.getTestDefinition(), doc, trialEle);
		}
		
		// Any exception while reading or writing metrics is printed and swallowed, so the trial
		// element keeps whatever metric elements were appended before the failure.
		if (exportMetrics) {
			try {
				List<Metric> metrics = trial.provideMetrics();
				for (Metric m: metrics) {
					metricToXML(m, doc, trialEle);	
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Each metric becomes one element, with class, group and name as attributes, mean and std
	 * through String.valueOf, and the serialized values as text content.
	 */
	public static void metricToXML(Metric metric, Document doc, Element trialEle) throws IOException {
		
		Element metricEle = doc.createElement("metric");
		trialEle.appendChild(metricEle);

		metricEle.setAttribute("metricClass", metric.getMetricClass());
		metricEle.setAttribute("metricGroup", metric.getMetricGroup());
		metricEle.setAttribute("metricName", metric.getMetricName());
		metricEle.setAttribute("mean", String.valueOf(metric.getMean()));
		metricEle.setAttribute("std", String.valueOf(metric.getStd()));
		metricEle.setTextContent(metric.getSerializedValues());
	}

	/**
	 * Collects the non-null test definitions of the given trials, including repeats, sorts them by
	 * display name and leaves de-duplication to testDefinitionsToXML.
	 */
	public static void trialTestDefinitionsToXML(List<Trial> trials, Document doc, Element root) throws IOException {
		ArrayList<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
		for (Trial trial: trials) {
			if (trial.getTestDefinition() != null) {
				testDefinitions.add(trial.getTestDefinition());
			}
		}
		ModelProvider mp = ModelProvider.getInstance();
		testDefinitions = (ArrayList<TestDefinition>)mp.sort(testDefinitions, mp.new ByDisplayName());
		testDefinitionsToXML(testDefinitions, doc, root);
	}

	/**
	 * De-duplicates by the key test name, "+", condition name; for example two definitions with
	 * ("Walk", "Fast") both give "Walk+Fast", so only the first one is written.
	 */
	public static void testDefinitionsToXML(List<TestDefinition> testDefinitions, Document doc, Element root) throws IOException {
		Set<String> addedTestDefinitions = new HashSet<String>();
		for (TestDefinition testDefinition : testDefinitions) {
			// String.valueOf and StringBuilder.append both turn a null name into "null", so
			// definitions with null names still get a key and are de-duplicated together.
			String testDefinitionUniqueId = new StringBuilder(String.valueOf(testDefinition.getTestName())).append("+").append(testDefinition.getConditionName()).toString();
			if (addedTestDefinitions.contains(testDefinitionUniqueId)) {
				continue;
			}
			testDefinitionToXML(testDefinition, doc, root);
			// The key is recorded only after the element is written, so the first occurrence in
			// list order is the one exported.
			addedTestDefinitions.add(testDefinitionUniqueId);
		}
	}

	/**
	 * Writes instructions and video paths as child text elements and the scalar settings as
	 * attributes, followed by one audioCue element per cue time.
	 */
	public static void testDefinitionToXML(TestDefinition testDefinition, Document doc, Element root) throws IOException {
		
		Element testDefinitionEle = doc.createElement("testDefinition");
		root.appendChild(testDefinitionEle);

		Element adminInstructionVideoPath = doc.createElement("adminInstructionVideoPath");
		testDefinitionEle.appendChild(adminInstructionVideoPath);
		adminInstructionVideoPath.setTextContent(testDefinition.getAdminInstructionVideoPath() == null ? "" : testDefinition.getAdminInstructionVideoPath());

		Element adminInstructions = doc.createElement("adminInstructions");
		testDefinitionEle.appendChild(adminInstructions);
		adminInstructions.setTextContent(testDefinition.getAdminInstructions() == null ? "" : testDefinition.getAdminInstructions());

		Element subjectInstructionVideoPath = doc.createElement("subjectInstructionVideoPath");
		testDefinitionEle.appendChild(subjectInstructionVideoPath);
		subjectInstructionVideoPath.setTextContent(testDefinition.getSubjectInstructionVideoPath() == null ? "" : testDefinition.getSubjectInstructionVideoPath());

		Element subjectInstructions = doc.createElement("subjectInstructions");
		testDefinitionEle.appendChild(subjectInstructions);
		subjectInstructions.setTextContent(testDefinition.getSubjectInstructions() == null ? "" : testDefinition.getSubjectInstructions());

		testDefinitionEle.setAttribute("testName", testDefinition.getTestName() == null ? "" : testDefinition.getTestName());
		// Display names come from provide methods and are written without a null substitute,
		// unlike the raw names.
		testDefinitionEle.setAttribute("testDisplayName", testDefinition.provideTestDisplayName());
		testDefinitionEle.setAttribute("conditionName", testDefinition.getConditionName() == null ? "" : testDefinition.getConditionName());
		testDefinitionEle.setAttribute("conditionDisplayName", testDefinition.provideConditionDisplayName());
		testDefinitionEle.setAttribute("recordType", testDefinition.getRecordType().toString() == null ? "" : testDefinition.getRecordType().toString());
		// Record duration is written in whole seconds, and the start and end delays as plain
		// integers.
		testDefinitionEle.setAttribute("recordDuration", Integer.toString(testDefinition.getRecordDurationSeconds()));
		testDefinitionEle.setAttribute("startDelay", Integer.toString(testDefinition.getStartDelay()));
		testDefinitionEle.setAttribute("endDelay", Integer.toString(testDefinition.getEndDelay()));
		testDefinitionEle.setAttribute("displayColor", testDefinition.getDisplayColor() == null ? "" : testDefinition.getDisplayColor());
		testDefinitionEle.setAttribute("includeBeeps", testDefinition.provideIncludeBeeps().toString());

		writeBaseXML(testDefinition, testDefinitionEle);

		List<String> audioCueFilePaths = testDefinition.provideAudioCueFilePathList();
		List<Integer> audioCueTimes = testDefinition.provideAudioCueTimes();
		// The loop is driven by the number of cue times, and the file path list is read at the
		// same index. A time without a path gets an empty path.
		for (int i = 0; i < audioCueTimes.size(); i++) {

			// If there are more file paths than cue times, the extra paths are never written; for
			// example 2 times and 3 paths give only 2 audioCue elements.
			String audioCueFilePath = i < audioCueFilePaths.size() ? audioCueFilePaths.get(i) : "";
			Integer audioCueTime = audioCueTimes.get(i);
			Element audioCueEle = doc.createElement("audioCue");
			testDefinitionEle.appendChild(audioCueEle);

			audioCueEle.setAttribute("time", Integer.toString(audioCueTime));

			Element audoCueFilePath = doc.createElement("audioCueFilePath");
			audioCueEle.appendChild(audoCueFilePath);
			audoCueFilePath.setTextContent(audioCueFilePath);
		}
	}
	
	/**
	 * Exports a ProtocolDefinition under the element name testSequenceDefinition, keeping its test
	 * names, conditions and iterations as single string attributes exactly as stored.
	 */
	public static void testSequenceToXML(ProtocolDefinition testSequenceDefinition, Document doc, Element root) throws IOException {
			
		Element testSequnceDefinition = doc.createElement("testSequenceDefinition");
		root.appendChild(testSequnceDefinition);

		testSequnceDefinition.setAttribute("name", testSequenceDefinition.getName() == null ? "" : testSequenceDefinition.getName());

		writeBaseXML(testSequenceDefinition, testSequnceDefinition);

		testSequnceDefinition.setAttribute("testNames", testSequenceDefinition.getTestNames() == null ? "" : testSequenceDefinition.getTestNames());
		testSequnceDefinition.setAttribute("conditionNames", testSequenceDefinition.getTestConditions() == null ? "" : testSequenceDefinition.getTestConditions());
		testSequnceDefinition.setAttribute("iterations", testSequenceDefinition.getTestIterations() == null ? "" : testSequenceDefinition.getTestIterations());
	}

	/**
	 * Reports its result only through status: the first failing check sets a message and returns,
	 * and success leaves status untouched.
	 */
	public static void validateTestDefinitionImportXML(File xmlFile, ReturnStatus status) {
		Document doc = XmlUtil.parseXmlFromFile(xmlFile, status);

		// Parse errors are already recorded in status by XmlUtil, so the method returns without
		// adding its own message.
		if (status.failure()) {
			return;
		}

		// getElementsByTagName searches all descendants, so the first MobilityLabExport element is
		// used even if it is not the document root.
		NodeList nodes = doc.getElementsByTagName("MobilityLabExport");
		
		if (nodes.getLength() == 0) {
			status.setFailure("The import file is invalid.\n\nThe import file should have MobilityLabExport as the top level element.");
			return;
		} 
		
		Element rootEle = (Element)nodes.item(0);
		
		// Any study element at any depth under the root rejects the file, because the file may
		// hold only definitions.
		nodes = rootEle.getElementsByTagName("study");
		if (nodes.getLength() > 0) {
			status.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes study information to import.");
			return;
		} 
		
		nodes = rootEle.getElementsByTagName("studySubject");
		if (nodes.getLength() > 0) {
			status.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes subject information to import.");
			return;
		} 
		
		nodes = rootEle.getElementsByTagName("session");
		if (nodes.getLength() > 0) {
			status.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes session information to import.");
			return;
		} 
		
		nodes = rootEle.getElementsByTagName("trial");
		if (nodes.getLength() > 0) {
			status.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes trial information to import.");
			return;
		} 
		
		// The file must hold at least one testDefinition or one testSequenceDefinition; either
		// kind on its own is enough.
		NodeList testDefinitionNodes = rootEle.getElementsByTagName("testDefinition");
		NodeList protocolDefinitionNodes = rootEle.getElementsByTagName("testSequenceDefinition");
		
		if (testDefinitionNodes.getLength() == 0 && protocolDefinitionNodes.getLength() == 0) {
			status.setFailure("The import file is invalid.\n\nThe import file should have test and/or test sequence definitions included, but none were found.");
			return;
		}
	}
}
