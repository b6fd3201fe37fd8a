/*
 * Puts simulated sensors and an access point in place, then calls
 * MobilityLabServlet.GetApdmFilesProtocolHandler directly, bypassing PageSession, and reads its
 * JSON. The answer is an array of drives, each with a files array that gives every recording's
 * duration, overlapping recordings and absolutePath. One test checks two docked sensors that each
 * logged recordings of 20 and 30. The other erases the flash through ConfigPlayer_ClearSD and
 * checks that the listing stays empty before and after a sensor is undocked.
 */
package com.zalrito.mobilitylab.servlets;

import static com.zalrito.mobilitylab.SimulatedHardwareSupport.hardware;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.SimulatedHardware;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.SimulatedHardwareSupport;
import com.zalrito.mobilitylab.hwconfiguration.ConfigPlayer_ClearSD;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B19: the recordings logged on the docked sensors, as get_apdm_files lists them for the import
 * (import_logged_recording), and their removal when the sensors' flash is erased.
 */
public class LoggedRecordingsTest {
	@BeforeClass
	public static void setUp() throws Exception {
		SimulatedHardwareSupport.setUp();
	}

	/**
	 * The handler receives an empty parameter map and its string answer is parsed as a JSON array
	 * of drives.
	 */
	private static JsonNode apdmFiles() throws Exception {
		return new ObjectMapper().readTree(
				new MobilityLabServlet.GetApdmFilesProtocolHandler().processRequest(Collections.emptyMap()));
	}

	@Test
	public void theLoggedRecordingsOfTheDockedSensorsAreListed() throws Exception {
		// Each test gets a new temporary drive folder, so the listing depends only on the hardware
		// set here.
		hardware("XI-000101,XI-000102", "AP-000201", "loggedRecordings", "20,30", "driveFolder",
				Files.createTempDirectory("drives").toString());
		JsonNode drives = apdmFiles();
		// One drive for each of the two sensor ids given above.
		assertEquals(2, drives.size());
		JsonNode files = drives.get(0).get("files");
		assertEquals(2, files.size());
		// The delta of 1 lets the reported duration differ from the logged 20 by up to one second.
		assertEquals(20, files.get(0).get("duration").asLong(), 1);
		assertEquals(30, files.get(1).get("duration").asLong(), 1);
		// recorded together: each overlaps the other sensor's recording of the same span
		assertEquals(1, files.get(0).get("overlapping").size());
		// The import reads the file through this path, which must name an .h5 file.
		assertTrue(files.get(0).get("absolutePath").asText().endsWith(".h5"));
	}

	@Test
	public void erasedSensorsHoldNoRecordings() throws Exception {
		hardware("XI-000101", "AP-000201", "loggedRecordings", "20", "driveFolder",
				Files.createTempDirectory("drives").toString());
		// One sensor with one recording gives one drive before the erase.
		assertEquals(1, apdmFiles().size());
		ReturnStatus status = new ReturnStatus();
		// No progress monitor is passed; any failure is collected in status, and its message
		// becomes the assertion text below.
		new ConfigPlayer_ClearSD().clearSDCards(status, null);
		assertTrue(status.getMessage(), !status.failure());
		assertEquals(0, apdmFiles().size());
		// Undocking after the erase must not bring recordings back into the listing.
		SimulatedHardware.get().getSensorByCaseId("XI-000101").setDocked(false);
		assertEquals(0, apdmFiles().size());
	}
}
