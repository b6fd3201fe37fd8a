/*
 * Builds a W3C DOM tree for XML metadata export from the study model, and checks that an import
 * file holds only test and test sequence definitions. studyToXML writes the widest tree: the
 * study's roles, device allocation configurations, test definitions, protocol definitions and
 * properties, then subjects, sessions and trials, each level calling the next with topElement
 * false. An optional trial list filters that tree, so a nested subject or session sharing no trial
 * with the list is skipped and trials outside the list are left out. The ExportOptions passed down
 * every call decide de-identification, metrics and whether writeBaseXML adds database ids and
 * dates.
 */
package com.zalrito.mobilitylab.export;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.CommonUtils;

import com.zalrito.common.jvm.util.MathUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.FileNameFormatter;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;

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
 * Static helpers with no state of their own; each writer creates its element from the given
 * Document and appends it to the parent element it is handed, so the caller decides where in the
 * tree it lands.
 */
public class ModelXMLUtils {

	/**
	 * Writes one annotation element with its label and the already-serialized start and end times
	 * as attributes; no writeBaseXML call is made here, so annotations never carry id or date
	 * attributes.
	 */
	public static void annotationToXML(TrialAnnotation annotation, Document doc, Element trialEle)
			throws IOException {
		Element annotationEle = doc.createElement("annotation");
		trialEle.appendChild(annotationEle);

		annotationEle.setAttribute("label", annotation.getLabel());
		annotationEle.setAttribute("startTimes", annotation.getSerializedStartTimes());
		annotationEle.setAttribute("endTimes", annotation.getSerializedEndTimes());
	}

	/**
	 * Writes a deviceAllocationConfiguration element under rootEle with null name and mode turned
	 * into empty strings, then one child per configuration element; each child receives its own
	 * base metadata before the parent's base metadata is added.
	 */
	public static void deviceAllocationConfigurationToXML(DeviceAllocationConfiguration dac,
			Document doc, Element rootEle, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		Element deviceAllocationConfigurationEle = doc
				.createElement("deviceAllocationConfiguration");
		rootEle.appendChild(deviceAllocationConfigurationEle);

		deviceAllocationConfigurationEle.setAttribute("name",
				dac.getName() == null ? "" : dac.getName());
		deviceAllocationConfigurationEle.setAttribute("deviceMode",
				dac.getDeviceMode() == null ? "" : dac.getDeviceMode().toString());
		deviceAllocationConfigurationEle.setAttribute("allowMultiple",
				Boolean.toString(dac.getAllowMultiple()));
		deviceAllocationConfigurationEle.setAttribute("allowUnspecified",
				Boolean.toString(dac.getAllowMultiple()));
		deviceAllocationConfigurationEle.setAttribute("requiresSubject",
				Boolean.toString(dac.getRequiresSubject()));

		// A null element list still leaves an empty configuration element in the tree, with only
		// its attributes.
		if (dac.getDeviceAllocationConfigurationElements() != null) {
			for (DeviceAllocationConfigurationElement dage : dac
					.getDeviceAllocationConfigurationElements()) {
				Element deviceAllocationConfigurationElementEle = doc
						.createElement("deviceAllocationConfigurationElement");
				deviceAllocationConfigurationEle
						.appendChild(deviceAllocationConfigurationElementEle);

				deviceAllocationConfigurationElementEle.setAttribute("deviceType",
						dage.getDeviceType() == null ? "" : dage.getDeviceType().toString());
				deviceAllocationConfigurationElementEle.setAttribute("label",
						dage.getReservedLabel() == null ? "" : dage.getReservedLabel().toString());

				writeBaseXML(dage, deviceAllocationConfigurationElementEle, exportOptions);
			}
		}

		writeBaseXML(dac, deviceAllocationConfigurationEle, exportOptions);
	}

	/**
	 * Writes one integrityConstraint element under its test definition; every nullable string or
	 * enum field becomes an empty attribute rather than being dropped.
	 */
	public static void integrityConstraintsToXML(IntegrityConstraint constraint, Document doc,
			Element testDefinitionEle, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		Element integrityConstraintEle = doc.createElement("integrityConstraint");
		testDefinitionEle.appendChild(integrityConstraintEle);

		integrityConstraintEle.setAttribute("metricClass",
				constraint.getMetricClass() == null ? "" : constraint.getMetricClass());
		integrityConstraintEle.setAttribute("metricGroup",
				constraint.getMetricGroup() == null ? "" : constraint.getMetricGroup());
		integrityConstraintEle.setAttribute("metricName",
				constraint.getMetricName() == null ? "" : constraint.getMetricName());
		integrityConstraintEle.setAttribute("constraintType",
				constraint.getConstraintType() == null ? "" : constraint.getConstraintType()
						.toString());
		integrityConstraintEle.setAttribute(
				"constraintStatistic",
				constraint.getConstraintStatistic() == null ? "" : constraint
						.getConstraintStatistic().toString());
		integrityConstraintEle.setAttribute(
				"constraintSeverity",
				constraint.getConstraintSeverity() == null ? "" : constraint
						.getConstraintSeverity().toString());

		// The value is formatted to six decimal places by MathUtil; when that formatting yields an
		// empty string, "0.0" is written so the attribute is never left empty.
		String valueStr = MathUtil.getStringToDecimalPrecision(constraint.getValue(), 6, true);
		if (valueStr.isEmpty()) valueStr = "0.0";
		integrityConstraintEle.setAttribute("value", valueStr);

		writeBaseXML(constraint, integrityConstraintEle, exportOptions);
	}

	/**
	 * Writes a metric with its identifying names and mean and std as attributes, while the
	 * serialized values and timings go into child elements as text; none of the getters here are
	 * guarded against null.
	 */
	public static void metricToXML(Metric metric, Document doc, Element trialEle)
			throws IOException {
		Element metricEle = doc.createElement("metric");
		trialEle.appendChild(metricEle);

		metricEle.setAttribute("metricClass", metric.getMetricClass());
		metricEle.setAttribute("metricGroup", metric.getMetricGroup());
		metricEle.setAttribute("metricName", metric.getMetricName());
		metricEle.setAttribute("mean", String.valueOf(metric.getMean()));
		metricEle.setAttribute("std", String.valueOf(metric.getStd()));

		Element metricValues = doc.createElement("metricValues");
		metricEle.appendChild(metricValues);
		metricValues.setTextContent(metric.getSerializedValues());

		Element metricTimings = doc.createElement("metricTimings");
		metricEle.appendChild(metricTimings);
		metricTimings.setTextContent(metric.getSerializedTimings());
	}

	/**
	 * With topElement true the session is the root of the export and also gets test definitions:
	 * those of the given trials, or of all its trials sorted by date when no list is given. With
	 * topElement false it is nested under a subject and only filters.
	 */
	public static void sessionToXML(Session session, Document doc, Element studySubjectEle,
			boolean topElement, List<Trial> trials,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		// Filtering applies only to nested sessions with a trial list: for example, trials [t1]
		// against session trials [t2, t3] leaves match false and nothing is written, not even an
		// empty session element.
		if (trials != null && !topElement) {

			boolean match = false;

			List<Trial> sessionTrials = session.provideTrials();

			for (Trial trial : trials) {
				if (sessionTrials.contains(trial)) {
					match = true;
					break;
				}
			}

			if (!match) return;
		}

		Element sessionEle = doc.createElement("session");
		studySubjectEle.appendChild(sessionEle);

		sessionEle.setAttribute("type", session.getType() == null ? "" : session.getType());

		Element notesEle = doc.createElement("notes");
		sessionEle.appendChild(notesEle);
		notesEle.setTextContent(session.getNotes() == null ? "" : session.getNotes());

		writeBaseXML(session, sessionEle, exportOptions);

		// Test definitions precede the trial elements under the session and are written only at
		// top level; nested sessions get none of their own.
		if (topElement) {
			if (trials != null) {
				trialTestDefinitionsToXML(trials, doc, sessionEle, exportOptions);
			} else {
				trialTestDefinitionsToXML(session.provideDateSortedTrials(), doc, sessionEle,
						exportOptions);
			}

		}

		// Trials are written in display-name order; a trial with no session or with invisible
		// status is skipped, and with a trial list only listed trials are kept. Each is written
		// with topElement false, so no test definition is embedded in it.
		for (Trial trial : ModelProvider.sort(session.provideTrials(),
				ModelProvider.getInstance().new ByDisplayName())) {
			if (trial.getSession() == null) continue;

			if (trials == null || trials.contains(trial)) {

				if (!trial.hasInvisibleStatus())
					ModelXMLUtils.trialToXML(trial, doc, sessionEle, false, exportOptions);
			}
		}
	}

	/**
	 * Exports a session as the top element, so its test definitions are written and no overlap
	 * check is made.
	 */
	public static void sessionToXML(Session session, Document doc, Element studySubjectEle,
			List<Trial> trials, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		sessionToXML(session, doc, studySubjectEle, true, trials, exportOptions);
	}

	/**
	 * Deleted properties produce no element; the property name is an attribute and the value is
	 * the element's text, both empty when null.
	 */
	public static void studyPropertyToXML(StudyProperty studyProperty, Document doc,
			Element studyEle, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		if (studyProperty.provideDeleted()) return;

		Element studyPropertyEle = doc.createElement("studyProperty");
		studyEle.appendChild(studyPropertyEle);

		studyPropertyEle.setAttribute("name",
				studyProperty.getName() == null ? "" : studyProperty.getName());

		studyPropertyEle.setTextContent(studyProperty.getValue() == null ? "" : studyProperty
				.getValue());

		writeBaseXML(studyProperty, studyPropertyEle, exportOptions);
	}

	/**
	 * Writes a role with its name and one studyPermission child per permission, holding the enum
	 * constant's name; a null permission list gives a role with no children.
	 */
	public static void studyRoleToXML(StudyRole role, Document doc, Element rootEle,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		Element roleEle = doc.createElement("studyRole");
		rootEle.appendChild(roleEle);
		roleEle.setAttribute("name", role.getName());

		if (role.getStudyPermissions() != null) {
			for (StudyPermission perm : role.getStudyPermissions()) {
				Element permEle = doc.createElement("studyPermission");
				roleEle.appendChild(permEle);

				permEle.setAttribute("name", perm.name());
			}
		}

		writeBaseXML(role, roleEle, exportOptions);
	}

	public static void studySubjectToXML(StudySubject studySubject, Document doc, Element studyEle,
			boolean topElement, List<Trial> trials,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		// PHI is kept only when the export is not de-identified; this flag gates the name and
		// date-of-birth attributes below.
		boolean includePHI = !exportOptions.isDeIdentify();

		// Same overlap rule as for sessions: a nested subject with none of the listed trials is
		// skipped entirely.
		if (trials != null && !topElement) {

			boolean match = false;
			List<Trial> studySubjectTrials = studySubject.provideTrials();
			for (Trial trial : trials) {
				if (studySubjectTrials.contains(trial)) {
					match = true;
					break;
				}
			}

			if (!match) return;
		}
		Element studySubjectEle = doc.createElement("studySubject");
		studyEle.appendChild(studySubjectEle);

		// The warning is added only for a de-identified top-level subject export whose trials
		// reach a subject holding PHI, and it is appended to the parent element as a sibling of
		// the subject element, not inside it.
		if (!includePHI && topElement && trialsContainPHI(trials)) {
			Element PHIElement = doc.createElement("phiWarning");
			PHIElement
					.setTextContent("This metadata was exported with the \"Exclued PHI\" option selected. "
							+ "PHI was removed from this XML metadata export.");
			studyEle.appendChild(PHIElement);
		}

		Element notesEle = doc.createElement("notes");
		studySubjectEle.appendChild(notesEle);
		notesEle.setTextContent(studySubject.getNotes() == null ? "" : studySubject.getNotes());

		// Missing numbers default to zero: a null height gives "0" and a null foot length gives
		// "0.0", because the int literal is widened to double before Double.toString.
		studySubjectEle.setAttribute("publicId",
				studySubject.getPublicID() == null ? "" : studySubject.getPublicID());
		studySubjectEle.setAttribute("control", Boolean.toString(studySubject.getControl()));
		studySubjectEle.setAttribute("height", Integer.toString(studySubject.getHeight() == null ? 0
				: studySubject.getHeight()));
		studySubjectEle.setAttribute("footLength",
				Double.toString(studySubject.getFootLength() == null ? 0 : studySubject
						.getFootLength()));
		studySubjectEle.setAttribute("footLength2",
				Double.toString(studySubject.getFootLength2() == null ? 0 : studySubject
						.getFootLength2()));

		// First name, last name and date of birth are blank unless PHI is included and the value
		// exists; the date of birth is written as epoch milliseconds from getTime.
		studySubjectEle.setAttribute("firstName", studySubject.getFirstName() != null && includePHI ? studySubject.getFirstName():"");
		studySubjectEle.setAttribute("lastName",  studySubject.getLastName()  != null && includePHI ? studySubject.getLastName() :"");
		studySubjectEle.setAttribute("dateOfBirth", (studySubject.getDateOfBirth() != null && includePHI) ? String.valueOf(studySubject.getDateOfBirth().getTime()) : "");

		writeBaseXML(studySubject, studySubjectEle, exportOptions);

		// At top level the test definitions come from all of the subject's trials, not only those
		// in the trial list.
		if (topElement) {
			trialTestDefinitionsToXML(studySubject.provideTrials(), doc, studySubjectEle,
					exportOptions);
		}

		// Sessions are sorted by display name and written nested with the same trial list, so each
		// applies the overlap filter itself.
		for (Session session : ModelProvider.sort(studySubject.provideSessions(),
				ModelProvider.getInstance().new ByDisplayName())) {
			ModelXMLUtils.sessionToXML(session, doc, studySubjectEle, false, trials, exportOptions);
		}
	}

	/**
	 * Exports a subject as the top element, writing its test definitions and skipping the overlap
	 * check.
	 */
	public static void studySubjectToXML(StudySubject studySubject, Document doc, Element studyEle,
			List<Trial> trials, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		studySubjectToXML(studySubject, doc, studyEle, true, trials, exportOptions);
	}

	public static void studyToXML(Study study, Document doc, Element root, boolean topElement,
			List<Trial> trials, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		// As for subjects, PHI is kept only when the export is not de-identified.
		boolean includePHI = !exportOptions.isDeIdentify();

		if (trials != null && !topElement) {

			boolean match = false;
			List<Trial> studyTrials = study.provideTrials();
			for (Trial trial : trials) {
				if (studyTrials.contains(trial)) {
					match = true;
					break;
				}
			}

			if (!match) return;
		}
		Element studyEle = doc.createElement("study");
		root.appendChild(studyEle);

		// Unlike the subject case, this warning does not depend on topElement; it goes directly
		// under root, beside the study element.
		if (!includePHI && trialsContainPHI(trials)) {
			Element PHIElement = doc.createElement("phiWarning");
			PHIElement
					.setTextContent("This metadata was exported with the \"Exclued PHI\" option selected. "
							+ "PHI was removed from this XML metadata export.");
			root.appendChild(PHIElement);
		}

		Element descriptionEle = doc.createElement("description");
		studyEle.appendChild(descriptionEle);
		descriptionEle.setTextContent(study.getDescription() == null ? "" : study.getDescription());

		studyEle.setAttribute("name", study.getName() == null ? "" : study.getName());
		// Start and end dates are epoch milliseconds, or empty strings when unset.
		studyEle.setAttribute("startDate",
				study.getStartDate() == null ? "" : String.valueOf(study.getStartDate().getTime()));
		studyEle.setAttribute("endDate",
				study.getEndDate() == null ? "" : String.valueOf(study.getEndDate().getTime()));
		// A null usesSites is exported as true.
		studyEle.setAttribute("usesSites", Boolean
				.toString(study.getUsesSites() == null ? true : study.getUsesSites()));
		studyEle.setAttribute("requireSiteUserQualification",
				Boolean.toString(study.isRequireSiteUserQualification()));
		studyEle.setAttribute("guid", study.getGuid() == null ? "" : study.getGuid());
		studyEle.setAttribute("allowDeviceAllocationConfigurations",
				Boolean.toString(study.getAllowDeviceAllocationConfigurations()));

		writeBaseXML(study, studyEle, exportOptions);

		if (study.getRoles() != null) {
			for (StudyRole role : study.getRoles()) {
				studyRoleToXML(role, doc, studyEle, exportOptions);
			}
		}

		if (study.provideDeviceAllocationConfigurations() != null) {
			for (DeviceAllocationConfiguration dag : study.getDeviceAllocationConfigurations()) {
				deviceAllocationConfigurationToXML(dag, doc, studyEle, exportOptions);
			}
		}

		// At top level with a trial list, only test definitions used by those trials are written;
		// without a list every study test definition is written, sorted by display name, and
		// testDefinitionsToXML drops repeated name and condition pairs.
		if (topElement) {
			if (trials != null) {
				trialTestDefinitionsToXML(trials, doc, studyEle, exportOptions);
			} else {
				testDefinitionsToXML(ModelProvider.sort(study.provideTestDefinitions(),
						ModelProvider.getInstance().new ByDisplayName()), doc, studyEle,
						exportOptions);
			}
		}

		// Protocol definitions are written in the order returned, while properties and subjects
		// below are sorted by display name.
		for (ProtocolDefinition testSequenceDefinition : study.provideProtocolDefinitions()) {
			testSequenceToXML(testSequenceDefinition, doc, studyEle, exportOptions);
		}

		for (StudyProperty studyProperty : ModelProvider.sort(study.getStudyProperties(),
				ModelProvider.getInstance().new ByDisplayName())) {
			studyPropertyToXML(studyProperty, doc, studyEle, exportOptions);
		}

		// Subjects are written with topElement false, so each applies the trial filter and writes
		// no test definitions of its own, relying on those written here.
		for (StudySubject studySubject : ModelProvider.sort(study.provideStudySubjects(),
				ModelProvider.getInstance().new ByDisplayName())) {
			ModelXMLUtils.studySubjectToXML(studySubject, doc, studyEle, false, trials,
					exportOptions);
		}
	}

	/**
	 * Exports a study as the top element, writing its test definitions and skipping the overlap
	 * check.
	 */
	public static void studyToXML(Study study, Document doc, Element root, List<Trial> trials,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		studyToXML(study, doc, root, true, trials, exportOptions);
	}

	public static void testDefinitionsToXML(List<TestDefinition> testDefinitions, Document doc,
			Element rootEle, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		// Definitions are keyed by test name plus condition name, and only the first of each key
		// in list order is written. For example, two definitions with test "Walk" and condition
		// "Fast" share the key "Walk+Fast" and the second is skipped; null names give keys such as
		// "null+null" through string concatenation.
		Set<String> addedTestDefinitions = new HashSet<String>();
		for (TestDefinition testDefinition : testDefinitions) {
			String defId = testDefinition.getTestName() + "+" + testDefinition.getConditionName();
			if (addedTestDefinitions.contains(defId)) continue;

			testDefinitionToXML(testDefinition, doc, rootEle, exportOptions);
			addedTestDefinitions.add(defId);
		}
	}

	/**
	 * Writes a test definition as four instruction child elements with text, then its attributes,
	 * base metadata, one audioCue child per cue time and one child per integrity constraint.
	 */
	public static void testDefinitionToXML(TestDefinition testDefinition, Document doc,
			Element rootEle, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {

		Element testDefinitionEle = doc.createElement("testDefinition");
		rootEle.appendChild(testDefinitionEle);

		Element adminInstructionVideoPathEle = doc.createElement("adminInstructionVideoPath");
		testDefinitionEle.appendChild(adminInstructionVideoPathEle);
		adminInstructionVideoPathEle.setTextContent(testDefinition.getAdminInstructionVideoPath() == null ? ""
						: testDefinition.getAdminInstructionVideoPath());

		Element adminInstructionsEle = doc.createElement("adminInstructions");
		testDefinitionEle.appendChild(adminInstructionsEle);
		adminInstructionsEle.setTextContent(testDefinition.getAdminInstructions() == null ? ""
				: testDefinition.getAdminInstructions());

		Element subjectInstructionVideoPathEle = doc.createElement("subjectInstructionVideoPath");
		testDefinitionEle.appendChild(subjectInstructionVideoPathEle);
		subjectInstructionVideoPathEle
				.setTextContent(testDefinition.getSubjectInstructionVideoPath() == null ? ""
						: testDefinition.getSubjectInstructionVideoPath());

		Element subjectInstructionsEle = doc.createElement("subjectInstructions");
		testDefinitionEle.appendChild(subjectInstructionsEle);
		subjectInstructionsEle.setTextContent(testDefinition.getSubjectInstructions() == null ? ""
				: testDefinition.getSubjectInstructions());

		testDefinitionEle.setAttribute("testName",
				testDefinition.getTestName() == null ? "" : testDefinition.getTestName());
		testDefinitionEle.setAttribute("testDisplayName", testDefinition.provideTestDisplayName());
		testDefinitionEle.setAttribute("conditionName",
				testDefinition.getConditionName() == null ? "" : testDefinition.getConditionName());
		testDefinitionEle.setAttribute("conditionDisplayName",
				testDefinition.provideConditionDisplayName());
		testDefinitionEle.setAttribute(
				"recordType",
				testDefinition.getRecordType().toString() == null ? "" : testDefinition
						.getRecordType().toString());
		testDefinitionEle.setAttribute("recordDuration",
				Integer.toString(testDefinition.getRecordDurationSeconds()));
		testDefinitionEle.setAttribute("startDelay", Integer.toString(testDefinition.getStartDelay()));
		testDefinitionEle.setAttribute("endDelay", Integer.toString(testDefinition.getEndDelay()));
		testDefinitionEle.setAttribute("displayColor",
				testDefinition.getDisplayColor() == null ? "" : testDefinition.getDisplayColor());
		testDefinitionEle.setAttribute("includeBeeps", testDefinition.provideIncludeBeeps()
				.toString());
		// A null visible flag is exported as "true".
		testDefinitionEle.setAttribute(
				"visible",
				testDefinition.getVisible() == null ? "true" : testDefinition.getVisible()
						.toString());

		writeBaseXML(testDefinition, testDefinitionEle, exportOptions);

		// The loop is driven by the cue times and file paths are matched by index. With times [0,
		// 5000] and paths ["a.wav"], the second cue gets time 5000 and an empty path; paths beyond
		// the number of times are ignored.
		List<String> audioCueFilePaths = testDefinition.provideAudioCueFilePathList();
		List<Integer> audioCueTimes = testDefinition.provideAudioCueTimes();
		for (int i = 0; i < audioCueTimes.size(); i++) {
			String audioCueFilePath = i < audioCueFilePaths.size() ? audioCueFilePaths.get(i) : "";
			Integer audioCueTime = audioCueTimes.get(i);

			Element audioCueEle = doc.createElement("audioCue");
			testDefinitionEle.appendChild(audioCueEle);

			audioCueEle.setAttribute("time", Integer.toString(audioCueTime));

			Element audoCueFilePathEle = doc.createElement("audioCueFilePath");
			audioCueEle.appendChild(audoCueFilePathEle);
			audoCueFilePathEle.setTextContent(audioCueFilePath);
		}

		for (IntegrityConstraint constraint : testDefinition.provideIntegrtyConstraints()) {
			integrityConstraintsToXML(constraint, doc, testDefinitionEle, exportOptions);
		}

	}

	/**
	 * Writes a protocol definition under the element name testSequenceDefinition; test names,
	 * conditions and iterations are each a single string attribute, with empty strings for nulls
	 * and the conditions stored under "conditionNames".
	 */
	public static void testSequenceToXML(ProtocolDefinition testSequenceDefinition, Document doc,
			Element rootEle, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {

		Element testSequenceDefinitionEle = doc.createElement("testSequenceDefinition");
		rootEle.appendChild(testSequenceDefinitionEle);
		testSequenceDefinitionEle.setAttribute("name",
				testSequenceDefinition.getName() == null ? "" : testSequenceDefinition.getName());
		testSequenceDefinitionEle.setAttribute("testNames",
				testSequenceDefinition.getTestNames() == null ? "" : testSequenceDefinition
						.getTestNames());
		testSequenceDefinitionEle.setAttribute(
				"conditionNames",
				testSequenceDefinition.getTestConditions() == null ? "" : testSequenceDefinition
						.getTestConditions());
		testSequenceDefinitionEle.setAttribute("iterations",
				testSequenceDefinition.getTestIterations() == null ? "" : testSequenceDefinition
						.getTestIterations());
		testSequenceDefinitionEle.setAttribute("recordingContext", testSequenceDefinition
				.provideRecordingContext().toString());
		testSequenceDefinitionEle.setAttribute("isSiteUserQualification",
				testSequenceDefinition.provideIsSiteUserQualification().toString());
		// As with test definitions, a null visible flag is exported as "true".
		testSequenceDefinitionEle.setAttribute(
				"visible",
				testSequenceDefinition.getVisible() == null ? "true" : testSequenceDefinition
						.getVisible().toString());

		writeBaseXML(testSequenceDefinition, testSequenceDefinitionEle, exportOptions);
	}

	/**
	 * Collects the distinct subjects of the given trials, so a subject shared by many trials is
	 * checked once. A trial without a subject is logged and skipped, and an empty list gives
	 * false.
	 */
	public static boolean trialsContainPHI(List<Trial> trials) {

		Set<StudySubject> subjects = new HashSet<StudySubject>();

		for (Trial trial : trials) {
			if (trial.getStudySubject() == null) {
				Log.getInstance().logError(
						"Trial has no subject associated with it: " + trial.displayName());
				continue;
			}
			subjects.add(trial.getStudySubject());
		}

		// Returns true at the first subject with a non-empty first name, a non-empty last name or
		// any date of birth; empty name strings do not count as PHI.
		for (StudySubject subject : subjects) {
			if (subject.getFirstName() != null && !subject.getFirstName().isEmpty()) return true;
			else if (subject.getLastName() != null && !subject.getLastName().isEmpty()) return true;
			else if (subject.getDateOfBirth() != null) return true;
		}

		return false;
	}

	/**
	 * Gathers each trial's test definition, skipping trials that have none, sorts them by display
	 * name and lets testDefinitionsToXML drop repeats, so three trials of the same test and
	 * condition yield one element.
	 */
	public static void trialTestDefinitionsToXML(List<Trial> trials, Document doc, Element rootEle,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		List<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
		for (Trial trial : trials) {
			if (trial.getTestDefinition() != null) testDefinitions.add(trial.getTestDefinition());
		}

		testDefinitionsToXML(
				ModelProvider.sort(testDefinitions, ModelProvider.getInstance().new ByDisplayName()),
				doc, rootEle, exportOptions);
	}

	/**
	 * Writes a trial with notes, log and data-upload notes as child text, then attributes and base
	 * metadata. Annotations and optional metrics follow, and with topElement true the trial's test
	 * definition is embedded too.
	 */
	public static void trialToXML(Trial trial, Document doc, Element sessionEle,
			boolean topElement, ExportContentDefinition.ExportOptions exportOptions)
			throws IOException {
		Element trialEle = doc.createElement("trial");
		sessionEle.appendChild(trialEle);

		Element notesEle = doc.createElement("notes");
		trialEle.appendChild(notesEle);
		notesEle.setTextContent(trial.getNotes() == null ? "" : trial.getNotes());

		Element logEle = doc.createElement("log");
		trialEle.appendChild(logEle);
		logEle.setTextContent(trial.getLog() == null ? "" : trial.getLog());

		Element dateUploadNotesEle = doc.createElement("dataUploadNotes");
		trialEle.appendChild(dateUploadNotesEle);
		// The dataUploadNotes element is always created but stays empty when there is no upload or
		// the upload has no notes.
		if(trial.getDataUpload() != null && trial.getDataUpload().getNotes() != null)
			dateUploadNotesEle.setTextContent(trial.getDataUpload().getNotes());

		trialEle.setAttribute("analysisStatus", trial.getAnalysisStatus().toString());
		trialEle.setAttribute("confirmationStatus", trial.getConfirmationStatus().toString());
		trialEle.setAttribute("confirmationReason", trial.getConfirmationStatusString());

		// The file name comes from the registered FileNameFormatter using the configured format.
		// When that returns null the upload's stored file name is used, or an empty string;
		// otherwise ".h5" is appended, so a formatted "S01_Walk" becomes "S01_Walk.h5".
		String fileName = Registry.impl(FileNameFormatter.class).generateCustomFileName(
				exportOptions.getRecordingDataFileNameFormat(), exportOptions, trial);
		if (fileName == null)
			fileName = trial.getDataUpload() != null
							&& trial.getDataUpload().getFileName() != null ? trial.getDataUpload().getFileName()
							: "";
		else
			fileName += ".h5";

		trialEle.setAttribute("fileName", fileName);

		// The trial date is epoch milliseconds, empty when unset; test and condition names below
		// are empty when the trial has no test definition.
		trialEle.setAttribute("date", trial.getDate() == null ? "" : String.valueOf(trial.getDate()
				.getTime()));
		trialEle.setAttribute("includeAnalysis",
				Boolean.toString(trial.getIncludeInAnalysis()));
		trialEle.setAttribute(
				"testName",
				trial.getTestDefinition() == null || trial.getTestDefinition().getTestName() == null ? ""
						: trial.getTestDefinition().getTestName());
		trialEle.setAttribute(
				"conditionName",
				trial.getTestDefinition() == null
						|| trial.getTestDefinition().getConditionName() == null ? "" : trial
						.getTestDefinition().getConditionName());
		trialEle.setAttribute("externalId",
				trial.getExternalId() == null ? "" : trial.getExternalId());
		trialEle.setAttribute("md5",
				trial.getDataUpload() == null || trial.getDataUpload().getMd5() == null ? ""
						: trial.getDataUpload().getMd5());
		// Both null and empty time zones export as an empty string.
		trialEle.setAttribute("timezone",
				CommonUtils.isNullOrEmpty(trial.getTimezone()) ? "" : trial.getTimezone());
		trialEle.setAttribute("duration",
				trial.getDuration() == null ? "" : Double.toString(trial.getDuration()));

		writeBaseXML(trial, trialEle, exportOptions);

		// Only a trial exported on its own embeds its test definition; nested trials rely on
		// definitions written at the session, subject or study level.
		if (topElement) {
			testDefinitionToXML(trial.getTestDefinition(), doc, trialEle, exportOptions);
		}

		for (TrialAnnotation annotation : trial.provideAnnotations()) {
			ModelXMLUtils.annotationToXML(annotation, doc, trialEle);
		}

		// Metrics are written only when the option asks for them. Any exception while reading or
		// writing them is printed and swallowed, so the trial keeps the metrics written so far and
		// the export carries on.
		if (exportOptions.isIncludeMetricsInMetadata()) {
			try {
				for (Metric metric : trial.provideMetricsAsList())
					metricToXML(metric, doc, trialEle);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Exports a single trial as the top element, embedding its test definition.
	 */
	public static void trialToXML(Trial trial, Document doc, Element sessionEle,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		trialToXML(trial, doc, sessionEle, true, exportOptions);
	}

	/**
	 * Reports through returnStatus rather than a return value and stops at the first failure; a
	 * file that passes every check leaves returnStatus untouched.
	 */
	public static void validateTestDefinitionImportXML(File xmlFile, ReturnStatus returnStatus) {
		Document xmlDocument = XmlUtilCommon.parseXmlFromFile(xmlFile, returnStatus);

		// A parse failure has already been recorded in returnStatus by XmlUtilCommon, so there is
		// no document to inspect.
		if (returnStatus.failure()) return;

		// getElementsByTagName searches the whole document, and the first MobilityLabExport
		// element found in document order becomes the root for the checks below.
		NodeList rootElements = xmlDocument.getElementsByTagName("MobilityLabExport");
		if (rootElements.getLength() == 0) {
			returnStatus
					.setFailure("The import file is invalid.\n\nThe import file should have MobilityLabExport as the top level element.");
			return;
		}

		Element rootElement = (Element) rootElements.item(0);

		// Study, subject, session and trial elements at any depth under the root each reject the
		// file. They are checked in that order, so a file holding both sessions and trials reports
		// the session message.
		NodeList studyElements = rootElement.getElementsByTagName("study");
		if (studyElements.getLength() > 0) {
			returnStatus
					.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes study information to import.");
			return;
		}

		NodeList subjectElements = rootElement.getElementsByTagName("studySubject");
		if (subjectElements.getLength() > 0) {
			returnStatus
					.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes subject information to import.");
			return;
		}

		NodeList sessionElements = rootElement.getElementsByTagName("session");
		if (sessionElements.getLength() > 0) {
			returnStatus
					.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes session information to import.");
			return;
		}

		NodeList trialElements = rootElement.getElementsByTagName("trial");
		if (trialElements.getLength() > 0) {
			returnStatus
					.setFailure("The import file is invalid.\n\nThe import file should only have test and/or test sequence definitions included, but includes trial information to import.");
			return;
		}

		NodeList testDefinitionElements = rootElement.getElementsByTagName("testDefinition");
		NodeList protocolDefinitionElements = rootElement
				.getElementsByTagName("testSequenceDefinition");

		// The file must still contain at least one testDefinition or testSequenceDefinition
		// element, either kind being enough.
		if (testDefinitionElements.getLength() == 0 && protocolDefinitionElements.getLength() == 0) {
			returnStatus
					.setFailure("The import file is invalid.\n\nThe import file should have test and/or test sequence definitions included, but none were found.");
			return;
		}
	}

	/**
	 * Adds database id, local id and the creation and modification dates to an element, but only
	 * when the export asks for database metadata. Each date attribute is omitted when null and is
	 * written through String.valueOf rather than as epoch milliseconds like the other dates here.
	 */
	protected static void writeBaseXML(MxEntity object, Element ele,
			ExportContentDefinition.ExportOptions exportOptions) throws IOException {
		if (!exportOptions.isIncludeDBMetadataInXml()) return;

		ele.setAttribute("id", Long.toString(object.getId()));
		ele.setAttribute("localId", Long.toString(object.getLocalId()));

		if (object.getCreationDate() != null)
			ele.setAttribute("creationDate", String.valueOf(object.getCreationDate()));

		if (object.getLastModificationDate() != null)
			ele.setAttribute("lastModifiedDate", String.valueOf(object.getLastModificationDate()));
	}
}
