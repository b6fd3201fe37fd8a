package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B6: a study property set from the page is read back; permission checks answer for the signed-in
 * user, and a user who is no member may neither edit the study nor set its properties.
 */
public class StudyPropertyPermissionTest {
	static String studyLocalId;

	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
		studyLocalId = new ObjectMapper().readTree(PageSession.post("add_study", "name", "Properties", "description", "",
				"isResearchRelease", "false").text).get("localId").asText();
	}

	static String value(String name) throws Exception {
		return new ObjectMapper().readTree(PageSession.post("get_study_property", "name", name).text).get("value").asText();
	}

	static boolean permitted(String action) throws Exception {
		return new ObjectMapper().readTree(PageSession.post("check_permissions", "action", action, "objectClass", "Study", "id",
				"0", "localId", studyLocalId).text).get("hasPermission").asBoolean();
	}

	@Test
	public void aPropertyIsSetAndReadBackWherePermitted() throws Exception {
		assertEquals("true", value("enableAnnotations"));
		assertTrue(permitted("edit"));
		PageSession.post("set_study_property", "name", "enableAnnotations", "value", "false");
		assertEquals("false", value("enableAnnotations"));
	}

	@Test
	public void aUserWithoutMembershipIsRefused() throws Exception {
		PermissionsManager permissions = PermissionsManager.get();
		boolean root = permissions.isRoot();
		try {
			// as on a workspace that works with the exchange server: no root, the user of the sign-in
			permissions.setRoot(false);
			assertEquals(false, permitted("edit"));
			assertEquals(false, permitted("delete"));
			String before = value("enableAnnotations");
			assertEquals(200, PageSession.post("set_study_property", "name", "enableAnnotations", "value", "refused").status);
			assertEquals(before, value("enableAnnotations"));
		} finally {
			permissions.setRoot(root);
		}
		PageSession.PostResult result = PageSession.post("check_permissions", "action", "rename", "objectClass", "Study", "id",
				"0", "localId", studyLocalId);
		assertEquals(500, result.status);
	}
}
