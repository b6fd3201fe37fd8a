package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B2: a preference set from the page is saved to <workspace>/mobilitylab.properties and read back
 * by the next start's property manager; get_properties answers the values asked for.
 */
public class PreferencesTest {
	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
	}

	@Test
	public void aPreferenceIsSavedInTheWorkspaceAndReadBack() throws Exception {
		assertEquals(200, PageSession.post("set_property", "property", "file_name_format", "value", "%D_%S_%T").status);
		File saved = new File(PageSession.workspace, "mobilitylab.properties");
		assertTrue(Files.readString(saved.toPath()).contains("file_name_format=%D_%S_%T"));
		// the next start reads the file anew
		assertEquals("%D_%S_%T", new MobilityLabPropertyManager().getPropertyValue("file_name_format"));
		String answer = PageSession.post("get_properties", "properties", "[\"file_name_format\",\"export_id_format\"]").text;
		assertEquals("%D_%S_%T", new ObjectMapper().readTree(answer).get("file_name_format").asText());
		assertEquals("%Y_%S_%Z_%N", new ObjectMapper().readTree(answer).get("export_id_format").asText());
	}

	@Test
	public void aPreferenceWithoutValueIsRefused() {
		PageSession.PostResult result = PageSession.post("set_property", "property", "file_name_format");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Unable to set property."));
	}
}
