/*
 * Pushes locally recorded studies, subjects, sessions and trials to the server in that order,
 * recursing from each study into its subjects, then their sessions, then their trials. Each level
 * uploads only records not yet marked synchronized, then stores the id the server returns and sets
 * the synchronized flag. Lower levels read those stored ids to link their uploads to parents, so a
 * parent must succeed before its children are sent. Progress and failures go to the
 * SynchronizationEventListener, whose boolean answer decides whether a failed study or subject
 * upload is retried.
 */
package com.zalrito.mobilitylab.opdm;

import com.zalrito.common.util.jvm.ZipUtil;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.Trial.TrialStatus;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEvent;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEvent.SynchronizationEventType;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEventListener;
import com.zalrito.mobilitylab.opdm.util.OpdmXmlUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Synchronizer {

	/**
	 * Entry point; it delegates straight to synchronizeStudies.
	 */
	public static void synchronize(List<Study> studies, String baseURL, String monitorDataFolderPath, SynchronizationEventListener syncListener)
			throws Exception {
		synchronizeStudies(studies, baseURL, monitorDataFolderPath, syncListener);
	}

	public static void synchronizeStudies(List<Study> studies, String baseURL, String monitorDataFolderPath, SynchronizationEventListener syncListener)
			throws Exception {
		boolean alreadySynchronized, accessGranted, uploaded, retry;
		int authoritativeId;
		String response, studyName, description;
		
		for (Study study : studies) {
			// A study whose upload flag is off is skipped along with all its subjects, sessions
			// and trials.
			if(!study.getUploadData()) {
				continue;
			}
			
			alreadySynchronized = study.providePrimitiveOpdmSynchronized();
			studyName = study.getName();
			description = study.getDescription();
			// For an already uploaded study, access is checked first. On refusal an error event is
			// fired, the listener's answer is ignored, and the study's subjects are skipped.
			if (alreadySynchronized) {
				response = MobilityLabController.testStudyAccess(baseURL, studyName);
				accessGranted = OpdmXmlUtil.getSuccessFromResponse(response);
				if (!accessGranted) {
					// fire the event
					syncListener.synchronizationEventFired(new SynchronizationEvent(study, SynchronizationEventType.UNKNOWN_ERROR,
							OpdmXmlUtil.getExceptionFromResponse(response)));
					continue;
				}
				// Access is good. Sync any study subjects which are not already
				// synced.
				synchronizeSubjects(study.provideStudySubjects(), baseURL, monitorDataFolderPath, syncListener);
			} else {
				// The study hasn't been uploaded yet.
				response = MobilityLabController.addStudy(baseURL, studyName, description);
				uploaded = OpdmXmlUtil.getSuccessFromResponse(response);

				// Retries until the server accepts or the listener returns false. The name and
				// description are read again on each attempt, so a listener that edits the study
				// before returning true changes what is sent.
				while (!uploaded) {
					// fire an event with the response message
					retry = syncListener.synchronizationEventFired(new SynchronizationEvent(study, SynchronizationEventType.UNKNOWN_ERROR,
							"Error encountered uploading study \"" + studyName + "\".\n\n" + OpdmXmlUtil.getExceptionFromResponse(response)));
					if (!retry) {
						break;
					} else {
						studyName = study.getName();
						description = study.getDescription();
						response = MobilityLabController.addStudy(baseURL, studyName, description);
						uploaded = OpdmXmlUtil.getSuccessFromResponse(response);
					}
				}

				// uploaded is false here only after the listener declined a retry, and the study
				// and its subjects are then left for a later run.
				if (uploaded) {
					// Good! The study has been added.
					authoritativeId = OpdmXmlUtil.getIdFromResponse(response);
					study.setOpdmID(authoritativeId);
					study.setOpdmSynchronized(true);
					// fire the event
					syncListener.synchronizationEventFired(new SynchronizationEvent(study, SynchronizationEventType.SUCCESS, "Uploaded study: \""
							+ studyName + "\""));
					// Sync any study subjects which are not already synced.
					synchronizeSubjects(study.provideStudySubjects(), baseURL, monitorDataFolderPath, syncListener);
				}
			}
		}
	}

	public static void synchronizeSubjects(List<StudySubject> studySubjects, String baseURL, String monitorDataFolderPath,
			SynchronizationEventListener syncListener) throws Exception {
		boolean alreadySynchronized, uploaded, retry;
		int authoritativeId;
		Date dob;
		Calendar cal;
		String response, publicId, details;
		int studyId;
		Boolean control;
		Integer yearOfBirth;
		
		for (StudySubject studySubject : studySubjects) {
			alreadySynchronized = studySubject.providePrimitiveOpdmSynchronized();
			// An already uploaded subject goes straight to its sessions. Otherwise the subject is
			// created first so that its sessions can be linked to it later.
			if (alreadySynchronized) {
				// Synchronize Sessions for the subject.
				synchronizeSessions(studySubject.provideSessions(), baseURL, monitorDataFolderPath, syncListener);
			} else {
				// The subject hasn't been uploaded yet.
				publicId = studySubject.getPublicID();
				// This is the parent study's server id, set by synchronizeStudies before it calls
				// here.
				studyId = studySubject.getStudy().providePrimitiveOpdmId();
				control = studySubject.getControl();
				yearOfBirth = null;
				// Only the calendar year is sent, taken in the default time zone, so a birth date
				// in 1962 gives 1962. With no date, yearOfBirth stays null.
				if (studySubject.getDateOfBirth() != null) {
					dob = studySubject.getDateOfBirth();
					cal = Calendar.getInstance();
					cal.setTime(dob);
					yearOfBirth = cal.get(Calendar.YEAR);
				}
				// Details are sent as an empty string on every attempt.
				details = "";
				response = MobilityLabController.addSubject(baseURL, publicId, studyId, control, yearOfBirth, details);
				uploaded = OpdmXmlUtil.getSuccessFromResponse(response);

				// Same retry loop as for studies: every field is recomputed from the subject
				// before each new attempt.
				while (!uploaded) {
					// fire an event with the response message
					retry = syncListener.synchronizationEventFired(new SynchronizationEvent(studySubject, SynchronizationEventType.UNKNOWN_ERROR,
							"Error encountered uploading subject \"" + publicId + "\"\n\n" + OpdmXmlUtil.getExceptionFromResponse(response)));

					if (!retry) {
						break;
					} else {
						publicId = studySubject.getPublicID();
						studyId = studySubject.getStudy().providePrimitiveOpdmId();
						control = studySubject.getControl();
						yearOfBirth = null;
						if (studySubject.getDateOfBirth() != null) {
							dob = studySubject.getDateOfBirth();
							cal = Calendar.getInstance();
							cal.setTime(dob);
							yearOfBirth = cal.get(Calendar.YEAR);
						}
						details = "";
						response = MobilityLabController.addSubject(baseURL, publicId, studyId, control, yearOfBirth, details);
						uploaded = OpdmXmlUtil.getSuccessFromResponse(response);
					}
				}

				if (uploaded) {
					// Good! The subject has been added.
					authoritativeId = OpdmXmlUtil.getIdFromResponse(response);
					studySubject.setOpdmID(authoritativeId);
					studySubject.setOpdmSynchronized(true);
					// fire the event
					syncListener.synchronizationEventFired(new SynchronizationEvent(studySubject, SynchronizationEventType.SUCCESS,
							"Uploaded subject: \"" + publicId + "\""));
					// Sync any sessions for the subject.
					synchronizeSessions(studySubject.provideSessions(), baseURL, monitorDataFolderPath, syncListener);
				}
			}
		}
	}

	public static void synchronizeSessions(List<Session> sessions, String baseURL, String monitorDataFolderPath, SynchronizationEventListener syncListener)
			throws Exception {
		Session session;
		boolean needsSync;
		StudySubject studySubject;
		String subjectPublicId;
		String notes;
		int studyId;
		String response;
		int authoritativeId;
		
		for (Session worksession : sessions) {
			// A session is uploaded only if it is unsynced and has a trial that needs uploading.
			// Otherwise its trials are checked directly, which does nothing when none are pending.
			needsSync = sessionNeedsSynchronizing(worksession);
			session = worksession;
			if (!needsSync) {
				// go ahead and synchronize the trials in this session
				synchronizeTrials(session.provideTrials(), baseURL, monitorDataFolderPath, syncListener);
			} else {
				// go ahead and upload this session
				studySubject = session.getStudySubject();
				subjectPublicId = studySubject.getPublicID();
				// The subject's public id is prepended to the notes, e.g. "Subject public ID:
				// S01", then a newline, then the session notes.
				notes = "Subject public ID: " + subjectPublicId + "\n" + session.getNotes();
				studyId = session.getStudy().providePrimitiveOpdmId();
				response = MobilityLabController.addSession(baseURL, studyId, notes);
				// Sessions get no retry. On failure an error event is fired and the session's
				// trials wait for a later run.
				if (!OpdmXmlUtil.getSuccessFromResponse(response)) {
					syncListener.synchronizationEventFired(new SynchronizationEvent(session, SynchronizationEventType.UNKNOWN_ERROR,
							"Unknown error uploading session: \"" + session.getStartDate() + "\"" + "\n\n"
									+ OpdmXmlUtil.getExceptionFromResponse(response)));
				} else {
					// Good! The session has been added.
					authoritativeId = OpdmXmlUtil.getIdFromResponse(response);
					session.setOpdmID(authoritativeId);
					session.setOpdmSynchronized(true);
					// fire the event
					syncListener.synchronizationEventFired(new SynchronizationEvent(session, SynchronizationEventType.SUCCESS, "Uploaded session: \""
							+ session.getStartDate() + "\""));
					// synchronize trials
					synchronizeTrials(session.provideTrials(), baseURL, monitorDataFolderPath, syncListener);
				}
			}
		}
	}

	public static void synchronizeTrials(List<Trial> trials, String baseURL, String monitorDataFolderPath, SynchronizationEventListener syncListener)
			throws IOException, SynchronizationException {
		String fileName, condition, notes, archiveName, dataFilepath, response;
		int studyId, subjectId;
		SimpleDateFormat sdf;
		String dateString, testType;
		File zipFile;
		int authoritativeId, sessionId;
		
		for (Trial trial : trials) {
			// Skips trials that are already uploaded and trials whose status is NOT_STARTED.
			if (!trialNeedsSynchronizing(trial)) {
				continue;
			}

			fileName = trial.getDataUpload().getFileName();
			// These are the server ids stored by the earlier levels, which link the upload to its
			// study, subject and session.
			studyId = trial.getStudy().providePrimitiveOpdmId();
			subjectId = trial.getStudySubject().providePrimitiveOpdmId();
			sessionId = trial.getSession().providePrimitiveOpdmId();
			Date dateTime = trial.getDate();
			testType = trial.getTestDefinition().getTestName();
			condition = trial.getTestDefinition().getConditionName();
			notes = "Condition: " + condition + "\n" + trial.getNotes();

			// The timestamp uses the same pattern as uploadMlab. With study 12, subject 34 and
			// test type Walk, the archive is named 12_34_ plus the 14 digits plus Walk.mlab, with
			// no separator before the test type. It is a relative path, resolved against the
			// working directory.
			sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			dateString = sdf.format(dateTime);

			// create the archive file name
			archiveName = String.valueOf(studyId) + "_" + String.valueOf(subjectId) + "_" + dateString + testType + ".mlab";
			// create the path to the data file we are going to zip
			dataFilepath = monitorDataFolderPath + "/" + fileName;
			// zip it
			ZipUtil.zipFile(dataFilepath, archiveName);
			File zipFile1 = new File(archiveName);
			// This check runs only when the JVM has assertions enabled.
			assert(zipFile1.exists());

			// The zipped archive is uploaded, not the raw data file.
			response = MobilityLabController.uploadMlab(baseURL, archiveName, studyId, sessionId, testType, subjectId, dateTime, notes);
			if (!OpdmXmlUtil.getSuccessFromResponse(response)) {
				syncListener.synchronizationEventFired(new SynchronizationEvent(trial, SynchronizationEventType.UNKNOWN_ERROR,
						"Error encountered uploading trial.\n\n" + OpdmXmlUtil.getExceptionFromResponse(response)));
				continue;
			}

			// Good! The trial has been added.
			authoritativeId = OpdmXmlUtil.getIdFromResponse(response);
			// Marking the trial synchronized makes later runs and sessionNeedsSynchronizing skip
			// it.
			trial.setOpdmID(authoritativeId);
			trial.setOpdmSynchronized(true);
			// fire the event
			syncListener.synchronizationEventFired(new SynchronizationEvent(trial, SynchronizationEventType.SUCCESS, "Uploading " + testType
					+ " test data from " + dateTime + "...Complete"));

			// The local archive is removed only after a successful upload.
			zipFile = new File(archiveName);
			zipFile.delete();
			assert(!zipFile.exists());
		}
	}

	/**
	 * A synchronized session never needs uploading. An unsynced one needs it only if at least one
	 * of its trials does.
	 */
	private static boolean sessionNeedsSynchronizing(Session session) {
		if (session.providePrimitiveOpdmSynchronized()) {
			return false;
		}
		for (Trial trial : session.provideTrials()) {
			if (trialNeedsSynchronizing(trial)) {
				return true;
			}
		}
		return false;
	}

	private static boolean trialNeedsSynchronizing(Trial trial) {
		// A trial is pending when it is not yet synchronized and its status is anything other than
		// NOT_STARTED.
		if (!trial.providePrimitiveOpdmSynchronized() && !trial.getStatus().equals(TrialStatus.NOT_STARTED)) {
			return true;
		} else {
			return false;
		}
	}
}
