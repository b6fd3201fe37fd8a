package com.zalrito.mobilitylab.events.structured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A3: the events of a start go to "<date>-struct.json" in the log folder, a JSON array once the log
 * is stopped; when the log folder moves, the log is stopped there and started again in the new
 * folder, and both files are JSON arrays of their own events.
 */
public class StructuredEventLoggingTest {
	static List<String> types(File file) throws Exception {
		List<String> types = new ArrayList<>();
		for (JsonNode event : new ObjectMapper().readTree(file)) {
			types.add(event.get("type").asText());
		}
		return types;
	}

	static File onlyLog(File folder) {
		File[] logs = folder.listFiles((dir, name) -> name.endsWith("-struct.json"));
		assertEquals(1, logs.length);
		return logs[0];
	}

	@Test
	public void eachLogFolderHoldsAValidLogOfItsEvents() throws Exception {
		PageSession.start();
		File startFolder = new File(LoggingUtil.getLogFolderPath());
		StructuredEventLogging.get().event("com.zalrito.mobilitylab.Recorder", "before the move");
		File movedTo = Files.createTempDirectory("logs").toFile();
		LoggingUtil.setLogFolderPath(movedTo.getPath());
		StructuredEventLogging.get().event("afterMove", "in the new folder");
		LoggingUtil.setLogFolderPath(startFolder.getPath() + "-2");

		List<String> first = types(onlyLog(startFolder));
		assertTrue(first.toString(), first.contains("setMobilityExchangeState"));
		assertTrue(first.contains("Recorder"));
		List<String> second = types(onlyLog(movedTo));
		assertTrue(second.contains("afterMove"));
		assertTrue(!second.contains("Recorder") && !second.contains("setMobilityExchangeState"));
	}
}
