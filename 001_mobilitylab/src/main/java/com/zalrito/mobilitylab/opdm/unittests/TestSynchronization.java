/*
 * Runs an integration test of Synchronizer against a live data server. It logs in, builds an
 * in-memory study tree with getTestStudies, and calls Synchronizer.synchronize or
 * synchronizeStudies several times. After each call it checks the opdm ids and synchronized flags
 * of the study, its subjects and its trials through small index-based accessors. The class is also
 * the listener for its own synchronization events: synchronizationEventFired sets
 * errorEncountered, which carries server errors back to the assertions. The steps depend on each
 * other, and the last one expects an UNKNOWN_ERROR event.
 */
package com.zalrito.mobilitylab.opdm.unittests;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.net.BadLoginException;
import com.zalrito.mobilitylab.opdm.DataServer;
import com.zalrito.mobilitylab.opdm.SynchronizationException;
import com.zalrito.mobilitylab.opdm.Synchronizer;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEvent;
import com.zalrito.mobilitylab.opdm.events.SynchronizationEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import junit.framework.TestCase;

import org.junit.Assert;

public class TestSynchronization extends TestCase implements SynchronizationEventListener {
	/**
	 * Used both for DataServer.login and for every synchronize call.
	 */
	String baseURL = "http://testserver.example/";
	String login = "Test";
	String password = "PASSWORD_PLACEHOLDER";
	int studyId = 7;
	/**
	 * Only synchronizationEventFired sets this, on an UNKNOWN_ERROR event, and nothing clears it.
	 * Once any step hits that error, every later errorEncountered == false check fails.
	 */
	boolean errorEncountered = false;

	/**
	 * Handed to every Synchronizer call; "." is the JVM working directory.
	 */
	String monitorDataFolder = ".";

	public void testSynchronizeStudies() throws IOException, BadLoginException, SynchronizationException {
		/*
		 * Test synchronization by changing names, etc.
		 */
		try {
		// Logs in before any synchronization. Any exception from here on, including
		// BadLoginException, ends up in the catch at the end and fails the test.
		DataServer.login(baseURL, login, password);
		// Appends the current millisecond count, so repeated runs do not reuse a study name.
		String newStudyName = "StudyName" + System.currentTimeMillis();

		ArrayList<Study> studies = getTestStudies();
		Study study = studies.get(0);
		// A study that has never been synchronized reports -1 here, which the next assertion
		// checks. Later steps compare freshly built studies against this value.
		int initialOpdmId = study.providePrimitiveOpdmId();
		// The cast truncates the long id to int; later values are cast the same way before
		// comparison.
		int initialId = (int) study.provideIdOrLocalId();

		// check initial values
		assertTrue(initialOpdmId == -1);

		// check initial opdmSynchronized flag
		assertTrue(getStudySynchronized(studies, 0) == false);

		// check initial upload flag
		assertTrue(getStudyIsUploaded(studies, 0) == true);

		// change the study name and uploadData flag to track that a change was made.
		substituteStudyName(studies, 0, newStudyName);
		// With uploadData false, the next synchronize must leave the opdm id and the synchronized
		// flag unchanged.
		setStudyIsUploaded(studies, 0, false);

		// synchronize
		Synchronizer.synchronize(studies, baseURL, monitorDataFolder, this);

		// check the new values
		assertTrue(study.provideIdOrLocalId() == initialId);
		// The id is still the -1 checked above, because the study was not pushed while its upload
		// flag was off.
		assertTrue(getStudyId(studies, 0) == initialOpdmId);

		// ensure the synchronized flag is still false.
		assertTrue(getStudySynchronized(studies, 0) == false);

		// restore the uploadData flag
		setStudyIsUploaded(studies, 0, true);

		// 2 subjects, each with a session of 2 trials
		assertTrue(getSubjectSynchronized(studies, 0, 0) == false);
		assertTrue(getSubjectSynchronized(studies, 0, 1) == false);
		// The indexes are subject 1, session 0, trials 0 and 1. Each one is counted in the list
		// returned by ModelProvider.sort, not in insertion order.
		assertTrue(getTrialSynchronized(studies, 0, 1, 0, 0) == false);
		assertTrue(getTrialSynchronized(studies, 0, 1, 0, 1) == false);
		// This second pass runs with uploadData restored to true. The study, both subjects and the
		// two checked trials must now be marked synchronized, and the study id must not be 1.
		Synchronizer.synchronize(studies, baseURL, monitorDataFolder, this);
		assertFalse(getStudyId(studies, 0) == 1);
		assertTrue(getStudySynchronized(studies, 0) == true);
		assertTrue(getSubjectSynchronized(studies, 0, 0) == true);
		assertTrue(getSubjectSynchronized(studies, 0, 1) == true);
		assertTrue(getTrialSynchronized(studies, 0, 1, 0, 0) == true);
		assertTrue(getTrialSynchronized(studies, 0, 1, 0, 1) == true);

		// synchronize twice to ensure there are no new studies.
		Synchronizer.synchronize(studies, baseURL, monitorDataFolder, this);

		// synchronize again, no new studies should be created.
		studies = getTestStudies();

		assertTrue(study.provideIdOrLocalId() == initialId);
		// getTestStudies builds new objects, so the fresh study must again show -1 and an
		// unsynchronized flag even though the server already holds the earlier study.
		assertTrue(getStudyId(studies, 0) == initialOpdmId);
		assertTrue(getStudySynchronized(studies, 0) == false);

		// modify the study by replacing it wit a new study name.
		substituteStudyName(studies, 0, newStudyName);

		// check that no error was encountered.
		assertTrue(errorEncountered == false);

		// check that none of the subjects are synchronized
		assertTrue(getSubjectSynchronized(studies, 0, 0) == false);
		assertTrue(getSubjectSynchronized(studies, 0, 1) == false);

		// synchronize using the full synchronizer
		Synchronizer.synchronizeStudies(studies, baseURL, monitorDataFolder, this);

		// synchronizeStudies must mark the study and both subjects synchronized; trials are not
		// checked on this path.
		assertFalse(getStudyId(studies, 0) == 1);
		assertTrue(getStudySynchronized(studies, 0) == true);
		assertTrue(getSubjectSynchronized(studies, 0, 0) == true);
		assertTrue(getSubjectSynchronized(studies, 0, 1) == true);
		// No UNKNOWN_ERROR event may have occurred in any step so far.
		assertTrue(errorEncountered == false);

		// we now attempt to synchronize a study with the name "Test Study". The import server has a study already existing
		// with this name. So we now verify that the error was encountered.
		studies = getTestStudies();

		assertTrue(study.provideIdOrLocalId() == initialId);
		assertTrue(getStudyId(studies, 0) == initialOpdmId);
		assertTrue(getStudySynchronized(studies, 0) == false);

		// modify the study by replacing it wit a study name which already exists on the import server.
		substituteStudyName(studies, 0, "Test Study");

		// check that no error was encountered.
		assertTrue(errorEncountered == false);

		// synchronize using the full synchronizer
		Synchronizer.synchronizeStudies(studies, baseURL, monitorDataFolder, this);

		// check that an error was properly encountered.
		assertTrue(errorEncountered == true);

		}
		catch (Exception e)
		{
			// Only Exception is caught here. A failed assert throws an Error subclass and
			// propagates with its own message, while any thrown exception is reported only as this
			// bare failure.
			Assert.assertTrue(false);
		}
	}

	private int getStudyId(ArrayList<Study> studies, int iStudy) {
		return studies.get(iStudy).providePrimitiveOpdmId();
	}

	private void setStudyId(ArrayList<Study> studies, int iStudy, int studyId) {
		studies.get(iStudy).setOpdmID(studyId);
	}

	private void setStudySynchronized(ArrayList<Study> studies, int iStudy, boolean isSynchronized) {
		studies.get(iStudy).setOpdmSynchronized(isSynchronized);
	}

	private boolean getStudySynchronized(ArrayList<Study> studies, int iStudy) {
		return studies.get(iStudy).providePrimitiveOpdmSynchronized();
	}

	private void setStudyIsUploaded(ArrayList<Study> studies, int iStudy, boolean uploaded) {
		studies.get(iStudy).setUploadData(uploaded);
	}

	private boolean getStudyIsUploaded(ArrayList<Study> studies, int iStudy) {
		return studies.get(iStudy).getUploadData();
	}

	private void substituteStudyName(ArrayList<Study> studies, int iStudy, String newName) {
		studies.get(iStudy).setName(newName);
	}

	private void setSubjectPublicId(ArrayList<Study> studies, int iStudy, int iSubject, String newPublicId) {
		// The subject index applies to the list returned by ModelProvider.sort, so it refers to
		// the sorted position. The session and trial accessors below do the same at every level.
		StudySubject studySubject = (StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject);
		studySubject.setPublicID(newPublicId);
	}

	private int getSubjectId(ArrayList<Study> studies, int iStudy, int iSubject) {
		StudySubject studySubject = (StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject);

		return studySubject.providePrimitiveOpdmId();
	}

	private boolean getSubjectSynchronized(ArrayList<Study> studies, int iStudy, int iSubject) {
		StudySubject studySubject = (StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject);

		return studySubject.providePrimitiveOpdmSynchronized();
	}

	private int getSessionId(ArrayList<Study> studies, int iStudy, int iSubject, int iSession) {
		Session session = (Session) ModelProvider.sort(((StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject)).provideSessions()).get(iSession);

		return session.providePrimitiveOpdmId();
	}

	private boolean getSessionSynchronized(ArrayList<Study> studies, int iStudy, int iSubject, int iSession)

	{
		Session session = (Session) ModelProvider.sort(((StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject)).provideSessions()).get(iSession);

		return session.providePrimitiveOpdmSynchronized();

	}

	private int getTrialId(ArrayList<Study> studies, int iStudy, int iSubject, int iSession, int iTrial) {
		// Sorts and indexes three levels in turn: the study's subjects, then that subject's
		// sessions, then that session's trials.
		Trial trial = (Trial) ModelProvider
				.sort(((Session) ModelProvider.sort(((StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject)).provideSessions()).get(iSession)).provideTrials()).get(iTrial);

		return trial.providePrimitiveOpdmId();
	}

	private boolean getTrialSynchronized(ArrayList<Study> studies, int iStudy, int iSubject, int iSession, int iTrial)

	{
		Trial trial = (Trial) ModelProvider
				.sort(((Session) ModelProvider.sort(((StudySubject) ModelProvider.sort(studies.get(iStudy).provideStudySubjects()).get(iSubject)).provideSessions()).get(iSession)).provideTrials()).get(iTrial);

		return trial.providePrimitiveOpdmSynchronized();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalrito.mobilitylab.opdm.events.SynchronizationEventListener#synchronizationEventFired(com.zalrito.mobilitylab.opdm.
	 * events.SynchronizationEvent)
	 */
	@Override
	public boolean synchronizationEventFired(SynchronizationEvent evt) {
		// Only UNKNOWN_ERROR is recorded. The method returns false for it and true for every other
		// event type, and that value goes back to Synchronizer.
		if (evt.getEventType().equals(SynchronizationEvent.SynchronizationEventType.UNKNOWN_ERROR)) {
			errorEncountered = true;
			return false;
		}
		return true;
	}

	/**
	 * Builds a new, unsynchronized tree on every call: study T01 with subjects S01 and S02, each
	 * holding one session of two ITUG trials. Every child is added to its parent's collection and
	 * also given the parent back.
	 */
	public ArrayList<Study> getTestStudies() {
		ArrayList<Study> studies = new ArrayList<Study>();
		long now = System.currentTimeMillis();

		// study
		Study study = new Study();
		studies.add(study);
		study.setName("T01");
		study.setCreationDate(new Date());
		// The upload flag starts true, which the test's first checks rely on.
		study.setUploadData(true);

		// subject
		StudySubject studySubject = new StudySubject();
		study.provideStudySubjects().add(studySubject);
		studySubject.setStudy(study);
		studySubject.setPublicID("S01");

		// session
		Session session = new Session();
		studySubject.getSessions().add(session);
		session.setStudySubject(studySubject);

		// trials
		for (int i = 0; i <= 1; i++) {
			Trial trial = new Trial();
			TestDefinition testDefinition = new TestDefinition();
			testDefinition.setTestName("ITUG");

			trial.setTestDefinition(testDefinition);
			session.getTrials().add(trial);
			trial.setSession(session);
		}

		// subject
		studySubject = new StudySubject();
		study.provideStudySubjects().add(studySubject);
		studySubject.setStudy(study);

		// session
		session = new Session();
		studySubject.getSessions().add(session);
		studySubject.setPublicID("S02");
		session.setStudySubject(studySubject);

		// trials
		for (int i = 0; i <= 1; i++) {
			Trial trial = new Trial();
			TestDefinition testDefinition = new TestDefinition();
			testDefinition.setTestName("ITUG");
			trial.setTestDefinition(testDefinition);
			// Only the second subject's trials are COMPLETE. They are dated now and now + 5000 ms
			// and carry a DataUpload named testUpload.h5.
			trial.setStatus(Trial.TrialStatus.COMPLETE);
			trial.setDate(new Date(now + i * 5000));
			DataUpload dataUpload = new DataUpload();
			dataUpload.setFileName("testUpload.h5");
			trial.setDataUpload(dataUpload);
			session.getTrials().add(trial);
			trial.setSession(session);
		}

		return studies;
	}

}
