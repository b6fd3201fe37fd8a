/*
 * Tests share one trial prepared in setup through PageSession posts: a study, a subject that is
 * then made the selected one, a session for it, and one skipped trial. The trial is created from a
 * JSON list of one test definition with notes "tired". Its localId is read from the selected
 * session with exportTrials true and kept in a static field. The tests then change the trial's
 * notes and status, delete it, try an unknown status, and start an upload whose completion message
 * is polled by client id.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B4: trials of the selected session (here skipped ones, as the page records them) take notes and a
 * confirmation status, and are deleted; a status the program does not know is refused. Their upload
 * (B23), with no exchange server, tells the page that it is complete.
 */
public class TrialsTest {
	/**
	 * Set once in startPage and used by every test to address the trial, with id "0".
	 */
	static String trialLocalId;

	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
		PageSession.post("add_study", "name", "Trials", "description", "", "isResearchRelease", "false");
		JsonNode subject = new ObjectMapper().readTree(PageSession.post("add_study_subject", "isSiteQualificationSubject", "false",
				"publicId", "T-01").text).get("subject");
		PageSession.post("set_selected_study_subject", "id", "0", "localId", subject.get("localId").asText());
		PageSession.post("add_session", "studySubjectId", "0", "studySubjectLocalId", subject.get("localId").asText(), "notes", "");
		PageSession.post("create_skipped_trials", "testDefinitions",
				"{\"testDefinitions\":[{\"testName\":\"Walk\",\"conditionName\":\"2-Minute\"}]}", "confirmationStatusString",
				"not done", "trialNotes", "tired");
		// exportTrials is "true" so the answer includes the trials array, from which the first
		// trial's localId is taken.
		JsonNode session = new ObjectMapper().readTree(PageSession.post("get_selected_session", "exportTrials", "true").text);
		trialLocalId = session.get("trials").get(0).get("localId").asText();
	}

	static JsonNode trial() throws Exception {
		return new ObjectMapper().readTree(PageSession.post("get_trial", "id", "0", "localId", trialLocalId).text);
	}

	@Test
	public void aTrialTakesNotesAndStatusAndIsDeleted() throws Exception {
		// The trial made by create_skipped_trials reports confirmationStatus SKIP and keeps the
		// notes it was created with.
		assertEquals("SKIP", trial().get("confirmationStatus").asText());
		assertEquals("tired", trial().get("notes").asText());
		PageSession.post("set_trial_notes", "id", "0", "localId", trialLocalId, "notes", "rested");
		assertEquals("rested", trial().get("notes").asText());
		assertEquals(200, PageSession.post("set_trial_confirmation_status", "id", "0", "localId", trialLocalId, "trialNotes",
				"done", "confirmationStatus", "KEEP", "confirmationStatusString", "ok").status);
		assertEquals("KEEP", trial().get("confirmationStatus").asText());
		// delete_trial answers with the subject; each of its sessions must then have no trials.
		JsonNode subject = new ObjectMapper().readTree(PageSession.post("delete_trial", "id", "0", "localId", trialLocalId).text);
		subject.get("sessions").forEach(session -> assertEquals(0, session.get("trials").size()));
	}

	@Test
	public void anUnknownConfirmationStatusIsRefused() {
		// CONFIRMED is not a status the program knows, so the request gets 500 and the refusal
		// text.
		PageSession.PostResult result = PageSession.post("set_trial_confirmation_status", "id", "0", "localId", trialLocalId,
				"trialNotes", "", "confirmationStatus", "CONFIRMED", "confirmationStatusString", "");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Unable to set confirmation status for trial."));
	}

	@Test
	public void anUploadWithoutAnExchangeServerTellsThePageItIsComplete() {
		// A first get_message for client id 23 is posted before the upload; its answer is not
		// checked.
		PageSession.post("get_message", "messageClientId", "23");
		assertEquals(200, PageSession.post("upload_trials").status);
		// The same client id is polled for up to 60 s until an answer contains
		// DATA_UPLOAD_COMPLETE.
		PageSession.pumpUntil(
				() -> PageSession.post("get_message", "messageClientId", "23").text.contains("DATA_UPLOAD_COMPLETE"), 60000);
	}
}
