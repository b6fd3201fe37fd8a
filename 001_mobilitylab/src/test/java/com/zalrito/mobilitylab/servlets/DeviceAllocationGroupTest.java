/*
 * Exercises the device allocation group posts on a page session with its own workspace. Class
 * setup creates a study and a subject and takes the study's "Passive Lumbar" allocation
 * configuration, keeping their local ids. create posts a group with one LUMBAR placement. Answers
 * arrive as queued messages, read with get_message under client id 77 and checked for their type
 * by message.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B11: on a workspace of its own (no exchange server), a device allocation group is made for a
 * subject from one of the study's allocation configurations, listed and deactivated; the answers
 * reach the page as DEVICE_ALLOCATION_GROUP(_TABLE) messages.
 */
public class DeviceAllocationGroupTest {
	static String studyLocalId;

	static String subjectLocalId;

	static String configurationLocalId;

	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
		// the desktop host runs the shared code as its RCP client
		AppContext.setRcp(true);
		// add_study answers with localId at the top level, while add_study_subject nests it under
		// subject.
		studyLocalId = new ObjectMapper().readTree(PageSession.post("add_study", "name", "Devices", "description", "",
				"isResearchRelease", "false").text).get("localId").asText();
		subjectLocalId = new ObjectMapper().readTree(PageSession.post("add_study_subject", "isSiteQualificationSubject", "false",
				"publicId", "D-01").text).get("subject").get("localId").asText();
		configurationLocalId = String.valueOf(
				ModelProvider.getInstance().getSelectedStudy().provideDeviceAllocationConfiguration("Passive Lumbar").getLocalId());
		// Fetches and discards one pending message, so the tests' message() calls start from their
		// own answers.
		PageSession.post("get_message", "messageClientId", "77");
	}

	/**
	 * Takes the next message for client 77, fails if its type differs, and returns its data node.
	 */
	static JsonNode message(String type) throws Exception {
		JsonNode message = new ObjectMapper().readTree(PageSession.post("get_message", "messageClientId", "77").text);
		assertEquals(type, message.get("type").asText());
		return message.get("data");
	}

	/**
	 * Numeric ids are sent as 0, and the study, subject and configuration are named by local id
	 * instead.
	 */
	PageSession.PostResult create(String deviceId) {
		return PageSession.post("create_device_allocation_group", "configuration",
				"{\"placements\":{\"LUMBAR\":\"" + deviceId + "\"}}", "force", "false", "subjectId", "0", "subjectLocalId",
				subjectLocalId, "studyId", "0", "studyLocalId", studyLocalId, "allocationConfigurationId", "0",
				"allocationConfigurationLocalId", configurationLocalId);
	}

	@Test
	public void aGroupIsMadeListedAndDeactivated() throws Exception {
		assertEquals(200, create("XI-100200").status);
		JsonNode group = message("DEVICE_ALLOCATION_GROUP").get("newDeviceAllocationGroup");
		assertEquals("D-01", group.get("subjectPublicId").asText());
		assertEquals("XI-100200", group.get("deviceAllocations").get(0).get("device").get("deviceId").asText());
		String groupLocalId = group.get("localId").asText();
		PageSession.post("get_all_device_allocation_groups");
		JsonNode groups = message("DEVICE_ALLOCATION_GROUP_TABLE").get("deviceAllocationGroups");
		assertEquals(1, groups.size());
		// An empty "to" marks a group that is still active; after deactivation it is filled.
		assertTrue(groups.get(0).get("to").asText().isEmpty());
		PageSession.post("deactivate_device_allocation_group", "id", "0", "localId", groupLocalId);
		groups = message("DEVICE_ALLOCATION_GROUP_TABLE").get("deviceAllocationGroups");
		assertFalse(groups.get(0).get("to").asText().isEmpty());
	}

	@Test
	public void aDeviceIdThatIsNoSensorIsRefused() {
		// "12345" is not a sensor id, and the server answers 500 with the allocation-check
		// message.
		PageSession.PostResult result = create("12345");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Failed to check existing device allocations."));
	}
}
