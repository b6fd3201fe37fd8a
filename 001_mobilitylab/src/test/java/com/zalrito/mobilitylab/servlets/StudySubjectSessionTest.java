/*
 * Each test works on the running page through PageSession, which is started once per class, by
 * posting commands and parsing their JSON answers. One test follows a single study from creation
 * to deletion. It adds a subject, which returns both the subject's localId and the study. That
 * localId then names the subject, with id "0", when a session is added, the subject is read back
 * and edited, and finally deleted. The study is read by name after each change. Another test posts
 * a subject with no publicId and expects the refusal text.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B3: a study, a subject and a session added from the page are listed, edited and deleted; the
 * study's answer names the client instance that the start-up restored.
 */
public class StudySubjectSessionTest {
	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
	}

	/**
	 * Every answer passed here must have status 200; the body is the assertion message, so a
	 * failure shows what the server said.
	 */
	static JsonNode json(PageSession.PostResult result) throws Exception {
		assertEquals(result.text, 200, result.status);
		return new ObjectMapper().readTree(result.text);
	}

	@Test
	public void studySubjectAndSessionAreListedEditedAndDeleted() throws Exception {
		json(PageSession.post("add_study", "name", "Gait 2026", "description", "walk", "isResearchRelease", "false"));
		assertTrue(json(PageSession.post("get_study_names")).get("studyNames").toString().contains("\"Gait 2026\""));
		JsonNode added = json(PageSession.post("add_study_subject", "isSiteQualificationSubject", "false", "publicId", "S-01",
				"firstName", "Ada", "lastName", "Lee", "height", "170", "gender", "Female", "dob", "1960-04-02"));
		String subjectLocalId = added.get("subject").get("localId").asText();
		// One subject is expected because the study "Gait 2026" was just created and only this
		// subject was added.
		assertEquals(1, added.get("study").get("subjects").size());
		json(PageSession.post("add_session", "studySubjectId", "0", "studySubjectLocalId", subjectLocalId, "notes", "first visit"));
		JsonNode subject = json(PageSession.post("get_study_subject", "id", "0", "localId", subjectLocalId));
		List<String> notes = new ArrayList<>();
		subject.get("sessions").forEach(session -> notes.add(session.get("notes").asText()));
		assertTrue(notes.toString(), notes.contains("first visit"));

		// The edit posts every subject field again, not just the changed publicId.
		json(PageSession.post("edit_study_subject", "id", "0", "localId", subjectLocalId, "publicId", "S-01b", "firstName", "Ada",
				"lastName", "Lee", "height", "171", "gender", "Female", "dob", "1960-04-02", "notes", ""));
		JsonNode study = json(PageSession.post("get_study", "studyName", "Gait 2026"));
		assertEquals("S-01b", study.get("subjects").get(0).get("publicId").asText());
		// The study's clientId must be non-empty, that is, a client instance is in place after
		// start-up.
		assertFalse(study.get("clientId").asText().isEmpty());

		json(PageSession.post("delete_study_subject", "id", "0", "localId", subjectLocalId));
		// After the deletion, the study re-read by name has no subjects left.
		assertEquals(0, json(PageSession.post("get_study", "studyName", "Gait 2026")).get("subjects").size());
		PageSession.post("delete_study", "name", "Gait 2026");
		assertFalse(json(PageSession.post("get_study_names")).get("studyNames").toString().contains("\"Gait 2026\""));
	}

	@Test
	public void aSubjectWithoutPublicIdIsRefused() {
		PageSession.post("add_study", "name", "Refusals", "description", "", "isResearchRelease", "false");
		// Only isSiteQualificationSubject is sent, so publicId and all other fields are absent;
		// the answer is 500 and contains the refusal message.
		PageSession.PostResult result = PageSession.post("add_study_subject", "isSiteQualificationSubject", "false");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Unable to add new subject"));
	}
}
