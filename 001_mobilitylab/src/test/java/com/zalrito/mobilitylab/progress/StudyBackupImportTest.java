/*
 * Round-trips a study through backup and import. The test creates a study and a subject through
 * page posts, writes a backup with BackupProgress, deletes the study, imports the Metadata XML
 * with XMLImportProgress, and checks that the study and its subject come back. runAnswering runs a
 * progress runnable on a worker thread while the UI thread pumps and a timer answers the visible
 * dialogs; runConfirming answers them with pressOk.
 */
package com.zalrito.mobilitylab.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.servlets.PageSession;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * B21 (import_study, the work of command C5): a study backup (the XML of command C4's backup) is
 * imported with XMLImportProgress; the user confirms the import in its dialog.
 */
public class StudyBackupImportTest {
	static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Runs the work as a progress dialog does (in another thread, the display pumped), answering
	 * the dialogs it opens with their OK button.
	 */
	static void runConfirming(IRunnableWithProgress work) {
		runAnswering(work, StudyBackupImportTest::pressOk);
	}

	/**
	 * As runConfirming, each open dialog answered by the given action.
	 */
	public static void runAnswering(IRunnableWithProgress work, Consumer<Shell> answer) {
		// Checked exceptions are rethrown unchecked and end the worker thread; the test reads the
		// outcome from the ReturnStatus given to the work.
		Thread thread = new Thread(() -> {
			try {
				work.run(new NullProgressMonitor());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		// dialogs run their own event loop, in which timers still run
		Runnable presser = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : PageSession.display.getShells()) {
					// The main view's shell is skipped, so only dialogs are answered.
					if (shell.isVisible() && shell != PageSession.view.parent) {
						answer.accept(shell);
					}
				}
				// Rescheduled every 300 ms only while the worker is alive, so the timer stops with
				// it.
				if (thread.isAlive()) {
					PageSession.display.timerExec(300, this);
				}
			}
		};
		PageSession.display.timerExec(300, presser);
		// The UI thread keeps pumping for up to 120 s until the worker ends.
		PageSession.pumpUntil(() -> !thread.isAlive(), 120000);
	}

	/**
	 * Recursively fires Selection on every button labelled exactly "OK"; a button with any other
	 * label is never pressed.
	 */
	public static void pressOk(Control control) {
		if (control instanceof Button && "OK".equals(((Button) control).getText())) {
			control.notifyListeners(SWT.Selection, new Event());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				pressOk(child);
			}
		}
	}

	static String studyNames() {
		return PageSession.post("get_study_names").text;
	}

	@Test
	public void aDeletedStudyComesBackFromItsBackup() throws Exception {
		PageSession.start();
		PageSession.post("add_study", "name", "Backed up", "description", "kept", "isResearchRelease", "false");
		PageSession.post("add_study_subject", "isSiteQualificationSubject", "false", "publicId", "B-1", "firstName",
				"Bo", "lastName", "Lind", "height", "180", "gender", "Male", "notes", "", "dob", "1955-05-06");
		File backup = Files.createTempDirectory("backup").toFile();
		ReturnStatus backedUp = new ReturnStatus();
		runConfirming(new BackupProgress(backedUp, backup));
		assertFalse(backedUp.getMessage(), backedUp.failure());
		// The backup directory must hold exactly one Metadata.*.xml, and its file is what gets
		// imported.
		File[] xml = backup.listFiles((dir, name) -> name.startsWith("Metadata.") && name.endsWith(".xml"));
		assertEquals(1, xml.length);

		PageSession.post("delete_study", "name", "Backed up");
		// The quotes match the JSON string exactly, so only a study named exactly "Backed up"
		// counts.
		assertFalse(studyNames().contains("\"Backed up\""));
		ReturnStatus imported = new ReturnStatus();
		ModelProvider provider = ModelProvider.getInstance();
		// Imports into the study, subject and session currently selected in ModelProvider.
		runConfirming(new XMLImportProgress(imported, PageSession.view.parent.getShell(), PageSession.view, xml[0],
				provider.getSelectedStudy(), provider.getSelectedStudySubject(), provider.getSelectedSession()));
		assertTrue(imported.getMessageWithException(), !imported.failure());
		assertTrue(studyNames().contains("\"Backed up\""));
		JsonNode study = mapper.readTree(PageSession.post("get_study", "studyName", "Backed up").text);
		// The first subject's publicId shows that the subject came back with the study.
		assertEquals("B-1", study.get("subjects").get(0).get("publicId").asText());
	}
}
