/*
 * Starts a page session and adds a study so the database has content. It runs the upload command
 * with no event and opens the single archive left in the log folder to check that it holds entries
 * under .database/.
 */
package com.zalrito.mobilitylab.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.motionstudio.util.LoggingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * C6 (Tools > Upload Database for Support): the command writes a zip of the database into the log
 * folder.
 */
public class UploadDatabaseHandlerTest {
	@Test
	public void theDatabaseIsZippedIntoTheLogFolder() throws Exception {
		PageSession.start();
		PageSession.post("add_study", "name", "Support", "description", "", "isResearchRelease", "false");
		new UploadDatabaseHandler().execute(null);
		// The name has digit runs of 8 and 6 and ends in .log, although the file is read as a zip.
		File[] archives = new File(LoggingUtil.getLogFolderPath())
				.listFiles((dir, name) -> name.matches("database\\.archive-\\d{8}-\\d{6}\\.log"));
		assertEquals(1, archives.length);
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(archives[0])) {
			zip.stream().map(ZipEntry::getName).forEach(names::add);
		}
		assertTrue(names.toString(), names.stream().anyMatch(name -> name.startsWith(".database/")));
	}
}
