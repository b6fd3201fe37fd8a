package com.zalrito.mobilitylab.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.progress.BackupProgress;
import com.zalrito.mobilitylab.progress.StudyBackupImportTest;
import com.zalrito.mobilitylab.progress.XMLImportProgress;
import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.mobilitylab.servlets.RecordingFileTest;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * C5 (Tools > Import XML Data...): the import the command runs on the chosen backup. A study of
 * the same name opens the conflict dialog; imported as a new study, its trials make the import
 * answer true, on which the command starts the reanalysis.
 */
public class DeSerializeDatabaseHandlerTest {
	static final String NEW_STUDY_OPTION = "Add as a new study with study name:";

	/**
	 * The user of the dialogs: a name for the conflicting study, OK to the others.
	 */
	static void answer(Shell shell) {
		Button newStudy = SetFileNameFormatHandlerTest.find(shell, Button.class, new java.util.ArrayList<>()).stream()
				.filter(button -> NEW_STUDY_OPTION.equals(button.getText())).findFirst().orElse(null);
		if (newStudy == null) {
			StudyBackupImportTest.pressOk(shell);
			return;
		}
		newStudy.setSelection(true);
		newStudy.notifyListeners(SWT.Selection, new Event());
		SetFileNameFormatHandlerTest.find(shell, Text.class, new java.util.ArrayList<>()).get(0).setText("Imported");
		SetFileNameFormatHandlerTest.find(shell, Button.class, new java.util.ArrayList<>()).stream()
				.filter(button -> "Continue".equals(button.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void aClashingStudyIsImportedUnderANewName() throws Exception {
		RecordingFileTest.startPage();
		RecordingFileTest.createTrial(RecordingFileTest.record("walk.h5", 1767225600000L * 1000L), "Walk",
				"6-Minute");
		File folder = Files.createTempDirectory("backup").toFile();
		new BackupProgress(new ReturnStatus(), folder).run(new NullProgressMonitor());
		File xml = folder.listFiles((dir, name) -> name.endsWith(".xml"))[0];

		ReturnStatus imported = new ReturnStatus();
		ModelProvider provider = ModelProvider.getInstance();
		XMLImportProgress work = new XMLImportProgress(imported, PageSession.view.parent.getShell(),
				PageSession.view, xml, provider.getSelectedStudy(), provider.getSelectedStudySubject(),
				provider.getSelectedSession());
		StudyBackupImportTest.runAnswering(work, DeSerializeDatabaseHandlerTest::answer);
		assertTrue(imported.getMessageWithException(), !imported.failure());
		assertEquals(Boolean.TRUE, imported.getReturnObject());
		String names = PageSession.post("get_study_names").text;
		assertTrue(names, names.contains("\"Recordings\"") && names.contains("\"Imported\""));
	}
}
