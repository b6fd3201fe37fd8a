package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.common.util.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B1: the page polls get_message for the program's messages (each page its own queue, opened by its
 * first poll); a request the program does not know, or a poll without its client id, is refused.
 */
public class PagePlumbingTest {
	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
		// the desktop host runs the shared code as its RCP client
		AppContext.setRcp(true);
	}

	@Test
	public void eachPollingPageGetsTheMessagesOfLaterRequests() throws Exception {
		assertEquals("null", PageSession.post("get_message", "messageClientId", "41").text);
		assertEquals("null", PageSession.post("get_message", "messageClientId", "42").text);
		PageSession.post("add_study", "name", "Plumbing", "description", "", "isResearchRelease", "false");
		assertEquals(200, PageSession.post("get_all_device_allocation_groups").status);
		for (String client : new String[] { "41", "42" }) {
			JsonNode message = new ObjectMapper().readTree(PageSession.post("get_message", "messageClientId", client).text);
			assertEquals("DEVICE_ALLOCATION_GROUP_TABLE", message.get("type").asText());
			assertTrue(message.get("data").get("deviceAllocationGroups").isArray());
		}
		assertEquals("null", PageSession.post("get_message", "messageClientId", "41").text);
	}

	@Test
	public void unknownRequestsAndPollsWithoutClientIdAreRefused() {
		assertEquals(500, PageSession.post("no_such_request").status);
		PageSession.PostResult result = PageSession.post("get_message");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Failed to retrieve message."));
	}
}
