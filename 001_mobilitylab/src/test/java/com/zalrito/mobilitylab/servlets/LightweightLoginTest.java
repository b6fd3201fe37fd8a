/*
 * Adds one study before the tests and keeps its localId, then drives lightweight_login through
 * PageSession. A name signs in twice and must become the program's current user. The study's
 * get_study_users list must then hold that name exactly once. A request with no userName must be
 * refused with status 500 and the servlet's error text.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B7: signing in by name makes that user the program's user, a member of the selected study (once,
 * however often the name signs in).
 */
public class LightweightLoginTest {
	/**
	 * Set once in startPage from add_study's JSON answer; the membership check asks
	 * get_study_users for this study.
	 */
	static String studyLocalId;

	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
		studyLocalId = new ObjectMapper().readTree(PageSession.post("add_study", "name", "Sign in", "description", "",
				"isResearchRelease", "false").text).get("localId").asText();
	}

	@Test
	public void aNameSignsInAsAMemberOfTheStudy() throws Exception {
		JsonNode user = new ObjectMapper().readTree(PageSession.post("lightweight_login", "userName", "nurse.kim").text);
		assertEquals("nurse.kim", user.get("userName").asText());
		assertEquals("nurse.kim", PermissionsManager.get().getUserName());
		// A second sign-in with the same name; the user count of 1 below shows that repeating it
		// adds no second membership.
		PageSession.post("lightweight_login", "userName", "nurse.kim");
		JsonNode users = new ObjectMapper().readTree(PageSession.post("get_study_users", "id", "0", "localId", studyLocalId).text)
				.get("studyUsers");
		assertEquals(1, users.size());
		assertEquals("nurse.kim", users.get(0).get("mobilityLabUser").get("userName").asText());
	}

	@Test
	public void aSignInWithoutNameIsRefused() {
		// With no userName parameter, PageSession's request answers null for it, and the servlet's
		// sendError code and message end up in status and text.
		PageSession.PostResult result = PageSession.post("lightweight_login");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Unable to login user."));
	}
}
