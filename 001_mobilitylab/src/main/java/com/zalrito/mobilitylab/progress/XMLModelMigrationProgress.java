/*
 * Converts the legacy .studyData.xml study file into domain objects: studies with their subjects,
 * each subject's sessions, and each session's trials with their data uploads. loadStudyData
 * locates and parses the file, and its Document is passed to the constructor. run then parses that
 * Document twice. The first pass, with commit false, builds plain objects only to check the data.
 * Only if it succeeds does a second pass, with commit true, create the objects through
 * TransformManager while the commit-to-storage listener is paused. After both passes succeed, the
 * file is renamed with a .converted suffix, so a later loadStudyData call finds nothing and
 * returns null. The current study, subject and session fields are shared across the nested parse
 * methods to label the progress sub-task.
 */
package com.zalrito.mobilitylab.progress;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

import com.zalrito.common.jvm.util.FileUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.common.jvm.util.XmlUtilCommon;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.handshake.MobilityLabRcpCommitToStorageTransformListener;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.zalrito.motionstudio.util.XmlUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLModelMigrationProgress implements IRunnableWithProgress {

	private static String STUDY_DATA_FILE_NAME = ".studyData.xml";
	private static String STUDY_DATA_FILE_PATH = STUDY_DATA_FILE_NAME;

	/**
	 * Returns null when no regular file exists at the path; otherwise returns the parsed Document.
	 * It also sets the working folder that renameXmlDataFile later builds its path from.
	 */
	public static Document loadStudyData(ReturnStatus returnStatus) {
		// make sure the working folder is set relative to the current project
		WorkspaceUtil.setWorkingFolder(Activator.getProjectName(), true);
		IPath workingDirectory = WorkspaceUtil.getWorkingDataDirectory();
		String filePath = WorkspaceUtil.getFilePathFromWorkspacePath(workingDirectory) + "/" + STUDY_DATA_FILE_PATH;
		File studyData = new File(filePath);
		boolean exists = studyData.isFile();

		if (!exists) {
			return null;
		} else {
			return XmlUtil.parseXmlFromWorkspaceFile(STUDY_DATA_FILE_PATH, returnStatus);
		}
	}

	/**
	 * Builds the same path as loadStudyData without setting the working folder itself, so it
	 * depends on that earlier call. The rename happens only if the file is still there.
	 */
	private static void renameXmlDataFile() {
		IPath workingDirectory = WorkspaceUtil.getWorkingDataDirectory();
		String filePath = WorkspaceUtil.getFilePathFromWorkspacePath(workingDirectory) + "/" + STUDY_DATA_FILE_PATH;
		File studyData = new File(filePath);
		assert (studyData.isFile());
		if (studyData.isFile()) {
			FileUtil.renameFile(studyData, STUDY_DATA_FILE_NAME + ".converted", true);
		}
	}

	/**
	 * Every non-empty date attribute must match this pattern, including the comma after the day.
	 * Anything else throws ParseException, which fails the whole pass in run.
	 */
	private DateFormat xmlDateFormatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.US);
	IProgressMonitor monitor;
	ReturnStatus returnStatus;
	Document xmlModelData;
	String currentStudyName;
	String currentSubjectID;
	String currentSessionDate;
	/**
	 * Starts at 0 and is not changed in this class, so the threshold in parseTrials is a queue of
	 * more than 10000 transforms.
	 */
	long nTransforms = 0;

	public XMLModelMigrationProgress(ReturnStatus returnStatus, Document xmlModelData) {
		this.returnStatus = returnStatus;
		this.xmlModelData = xmlModelData;

	}

	private void parseSessions(StudySubject studySubject, Element subjectElement, boolean commit) throws ParseException {

		// getElementsByTagName matches session elements at any depth below the subject, not only
		// direct children.
		NodeList sessionElements = subjectElement.getElementsByTagName("session");
		for (int i = 0; i < sessionElements.getLength(); i++) {
			Element sessionElement = (Element) sessionElements.item(i);

			String dateString = sessionElement.getAttribute("date");
			this.currentSessionDate = dateString;
			updateTask();
			// A malformed date attribute throws ParseException here and ends the whole pass.
			Date date = parseXmlDate(dateString);
			String notes = sessionElement.getAttribute("notes");
			String type = sessionElement.getAttribute("type");

			@SuppressWarnings("unused")
			int id = Integer.parseInt(sessionElement.getAttribute("id"));
			@SuppressWarnings("unused")
			boolean synchronized1 = Boolean.parseBoolean(sessionElement.getAttribute("synchronized"));

			// for debugging
			boolean validateSessionTypes = false;
			if (validateSessionTypes) {
				Element sessionDef = null;
				NodeList elements = XmlUtilCommon.xpathQueryForNodeList(
						studySubject.getStudy().provideProtocolDefinitions(), "//session");

				for (int j = 0; j < elements.getLength(); j++) {
					Element ele = (Element) elements.item(j);
					if (ele.getAttribute("name").equals(type)) {
						sessionDef = ele;
						break;
					}
				}

				if (sessionDef == null)
					LoggingUtil.logError("Could not find matching session definition for session: " + type);
				assert (sessionDef != null);
			}
			Session session = null;
			// In the check pass, plain constructors are used so nothing is created through
			// TransformManager. The same branching is repeated at the study, subject and trial
			// levels.
			if (commit) {
				session = TransformManager.get().createDomainObject(Session.class);
			} else {
				session = new Session();
			}
			session.setStudySubject(studySubject);
			session.setNotes(notes);
			session.setType(type);
			System.out.println("Parsing session from " + date);
			parseTrials(session, sessionElement, commit);
		}
	}

	public ArrayList<Study> parseStudies(Document document, boolean commit) throws ParseException {

		Element studiesElement = (Element) XmlUtil.xpathQueryForNode(document, "//studies");
		NodeList studyElements = studiesElement.getElementsByTagName("study");

		ArrayList<Study> studies = new ArrayList<Study>();
		for (int i = 0; i < studyElements.getLength(); i++) {
			Element studyElement = (Element) studyElements.item(i);

			String name = studyElement.getAttribute("name");
			this.currentStudyName = name;
			updateTask();
			String description = studyElement.getAttribute("description");
			String uploadDataString = studyElement.getAttribute("uploadData");

			if (uploadDataString.isEmpty()) {
				uploadDataString = "true"; // default when the attribute is missing
			}

			@SuppressWarnings("unused")
			boolean uploadData = Boolean.valueOf(uploadDataString).booleanValue();
			// Both dates are set to the moment of migration rather than read from the XML.
			Date startDate = new Date();
			Date endDate = new Date();

			@SuppressWarnings("unused")
			int id = Integer.parseInt(studyElement.getAttribute("id"));
			@SuppressWarnings("unused")
			boolean synchronized1 = Boolean.parseBoolean(studyElement.getAttribute("synchronized"));

			Study study = null;
			if (commit) {
				study = TransformManager.get().createDomainObject(Study.class);
			} else {
				study = new Study();
			}
			study.setName(name);
			study.setDescription(description);
			study.setStartDate(startDate);
			study.setEndDate(endDate);

			parseSubjects(study, studyElement, commit);
			studies.add(study);

		}
		return studies;
	}

	private void parseSubjects(Study study, Element studyElement, boolean commit) throws ParseException {

		NodeList subjectElements = studyElement.getElementsByTagName("subject");
		for (int i = 0; i < subjectElements.getLength(); i++) {
			Element subjectElement = (Element) subjectElements.item(i);
			String publicId = subjectElement.getAttribute("publicId");

			this.currentSubjectID = publicId;
			updateTask();
			@SuppressWarnings("unused")
			int id = Integer.parseInt(subjectElement.getAttribute("id"));
			@SuppressWarnings("unused")
			boolean synchronized1 = Boolean.parseBoolean(subjectElement.getAttribute("synchronized"));

			// make the subject
			StudySubject studySubject = null;
			if (commit) {
				studySubject = TransformManager.get().createDomainObject(StudySubject.class);
			} else {
				studySubject = new StudySubject();
			}
			studySubject.setPublicID(publicId);
			studySubject.setStudy(study);

			parseSessions(studySubject, subjectElement, commit);
		}

	}

	private void parseTrials(Session session, Element sessionElement, boolean commit) throws ParseException {
		NodeList trialElements = sessionElement.getElementsByTagName("trial");
		for (int i = 0; i < trialElements.getLength(); i++) {

			MobilityLabRcpCommitToStorageTransformListener mobilityLabRcpCommitToStorageTransformListener = (MobilityLabRcpCommitToStorageTransformListener) LocalTransformPersistence
					.get().getCommitToStorageTransformListener();
			// This applies only in the commit pass and is checked before each trial is built.
			if (commit && mobilityLabRcpCommitToStorageTransformListener.getTransformQueueSize() > nTransforms + 10000) {
				// pause the flow of transforms to allow them to be committed and cleared from
				// memory
				mobilityLabRcpCommitToStorageTransformListener.setPaused(true);
				mobilityLabRcpCommitToStorageTransformListener.clearPriorRequestsWithoutResponse();
				TransformManager.get().clearTransforms();
			}

			Element element = (Element) trialElements.item(i);
			String testId = element.getAttribute("test");
			// Legacy test ids are rewritten in the Document itself: "tug" becomes "ITUG" and
			// "sway" becomes "ISway". The check pass already performs the rewrite, so the commit
			// pass reads the renamed values.
			if (testId.equals("tug")) {
				testId = "ITUG";
				element.setAttribute("test", "ITUG");
			} else if (testId.equals("sway")) {
				testId = "ISway";
				element.setAttribute("test", "ISway");
			}

			String conditionId = element.getAttribute("condition");
			String notes = element.getAttribute("notes");
			@SuppressWarnings("unused")
			String status = element.getAttribute("status");
			String fileName = element.getAttribute("fileName");

			String dateString = element.getAttribute("date");
			// Every migrated data upload starts as not uploaded, whatever the XML says.
			boolean uploaded = false; // default this to false
			Date date = parseXmlDate(dateString);

			@SuppressWarnings("unused")
			int id = Integer.parseInt(element.getAttribute("id"));
			@SuppressWarnings("unused")
			boolean synchronized1 = Boolean.parseBoolean(element.getAttribute("synchronized"));

			Trial trial = null;
			TestDefinition testDefinition = null;
			try {
				// The check pass looks up the test definition without creating a study entry; only
				// the commit pass may create one. A lookup failure logs the test and condition and
				// trips the assert when assertions are enabled. Otherwise it skips only this
				// trial.
				boolean createStudyEntry = commit;
				testDefinition = TestTypesUtil.getTestDefinition(session.getStudy(), testId, conditionId,
						createStudyEntry);
				if (commit) {
					trial = TransformManager.get().createDomainObject(Trial.class);
				} else {
					trial = new Trial();
				}
				trial.setTestDefinition(testDefinition);
			} catch (Exception ex) {
				LoggingUtil.logEntry(IStatus.ERROR, "com.zalrito.mobilitylab",
						"Could not find matching test definition for test: " + testId + " and condition: "
								+ conditionId,
						ex);
				assert (false);
				continue;
			}

			DataUpload dataUpload = null;
			if (commit) {
				dataUpload = TransformManager.get().createDomainObject(DataUpload.class);
				dataUpload.setFileName(fileName);

			} else {
				dataUpload = new DataUpload(fileName);
			}

			trial.setDataUpload(dataUpload);
			dataUpload.setUploaded(uploaded);
			trial.setNotes(notes);
			trial.setDate(date);
			trial.setDataUpload(dataUpload);
			trial.setSession(session);

		}
	}

	/**
	 * An empty string, which is also what getAttribute returns for a missing attribute, yields
	 * null.
	 */
	public Date parseXmlDate(String dateString) throws ParseException {
		if (dateString.equals("")) {
			return null;
		}
		Date date = null;
		date = xmlDateFormatter.parse(dateString);
		return date;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.monitor = monitor;
		monitor.beginTask("Migrating study data to new database format. Checking data.", IProgressMonitor.UNKNOWN);
		// The first pass is a dry run, so an error here is reported before any domain object has
		// been created through TransformManager.
		boolean commitChanges = false;
		try {
			parseStudies(xmlModelData, commitChanges);
		} catch (Exception e) {
			returnStatus.setFailure("Error encountered loading old study data", e);
			monitor.done();
			return;
		}
		commitChanges = true;
		// if no error encountered, go ahead and commit
		monitor.setTaskName("Migrating study data to new database format. Writing changes.");
		ArrayList<Study> studies = null;
		try {
			// The listener is paused for the whole commit pass and is unpaused in the finally
			// block whether the pass succeeds or throws.
			LocalTransformPersistence.get().getCommitToStorageTransformListener().setPaused(true);
			studies = parseStudies(xmlModelData, commitChanges);
		} catch (Exception e) {
			returnStatus.setFailure("Error encountered converting study data to new database format", e);
			monitor.done();
			return;
		} finally {
			// The listener is always unpaused, which flushes what is queued; the old requests and
			// transforms are only cleared when the commit pass returned studies. The sleep gives
			// the unpaused listener a short time to start before they are cleared.
			LocalTransformPersistence.get().getCommitToStorageTransformListener().setPaused(false);
			if (studies != null && !studies.isEmpty()) {
				// the transforms not yet committed were flushed by the unpause above
				MobilityLabRcpCommitToStorageTransformListener mobilityLabRcpCommitToStorageTransformListener = (MobilityLabRcpCommitToStorageTransformListener) LocalTransformPersistence
						.get().getCommitToStorageTransformListener();

				Thread.sleep(200);

				// remove old transforms in memory
				mobilityLabRcpCommitToStorageTransformListener.clearPriorRequestsWithoutResponse();
				TransformManager.get().clearTransforms();
			}
		}

		// Reached only when both passes succeed. Afterwards loadStudyData returns null, because
		// the file no longer exists under its old name.
		renameXmlDataFile();

		monitor.done();
	}

	/**
	 * The three fields keep their last values. At the start of a new study, the subject and
	 * session shown are still those of the previous study until new ones are reached.
	 */
	void updateTask() {
		monitor.subTask("Study: " + this.currentStudyName + "  ||  Subject: " + this.currentSubjectID + "  ||  Session: "
				+ this.currentSessionDate);
	}
}
