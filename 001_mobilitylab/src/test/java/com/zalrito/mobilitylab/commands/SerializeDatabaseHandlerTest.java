package com.zalrito.mobilitylab.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.progress.BackupProgress;
import com.zalrito.mobilitylab.servlets.RecordingFileTest;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * C4 (Tools > Incremental Backup...): the work the command runs in the chosen folder, the study
 * metadata as Metadata.&lt;timestamp&gt;.xml and the recordings under rawData/; a later backup into
 * the same folder copies only the new recordings, and a recording missing from the workspace
 * makes the backup a warning.
 */
public class SerializeDatabaseHandlerTest {
	static final long START = 1767225600000L * 1000L;

	static ReturnStatus backUp(File folder) throws Exception {
		ReturnStatus status = new ReturnStatus();
		new BackupProgress(status, folder).run(new NullProgressMonitor());
		return status;
	}

	@Test
	public void aSecondBackupIntoTheSameFolderCopiesOnlyTheNewRecordings() throws Exception {
		RecordingFileTest.startPage();
		RecordingFileTest.createTrial(RecordingFileTest.record("first.h5", START), "Walk", "6-Minute");
		File folder = Files.createTempDirectory("backup").toFile();
		ReturnStatus first = backUp(folder);
		assertTrue(first.getMessage(), first.success());
		assertEquals(1, folder.list((dir, name) -> name.matches("Metadata\\.\\d{8}-\\d{6}\\.xml")).length);
		File[] copied = new File(folder, "rawData").listFiles();
		assertEquals(1, copied.length);
		copied[0].setLastModified(0);

		RecordingFileTest.createTrial(RecordingFileTest.record("second.h5", START + 3600000000L), "Walk", "6-Minute");
		ReturnStatus second = backUp(folder);
		assertTrue(second.getMessage(), second.success());
		assertEquals(Integer.valueOf(2), second.getReturnObject());
		assertEquals(2, new File(folder, "rawData").list().length);
		// the recording of the first backup was left as it was
		assertEquals(0, copied[0].lastModified());

		RecordingFileTest.createTrial(RecordingFileTest.record("third.h5", START + 7200000000L), "Walk", "6-Minute");
		File monitorData = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "monitorData");
		File[] newest = monitorData.listFiles((dir, name) -> !new File(folder, "rawData/" + name).exists());
		assertEquals(1, newest.length);
		newest[0].delete();
		ReturnStatus third = backUp(folder);
		assertTrue(third.getMessage(), third.warning());
		assertTrue(third.getMessage(), third.getMessage().startsWith("1 raw data files of 3"));
	}
}
