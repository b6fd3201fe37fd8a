/*
 * Tests post commands to the running page through PageSession and act as the user for the dialogs
 * the commands open. For a dialog, key and clipboard events are scheduled on the SWT display with
 * timerExec. Those events only fire while the display is pumped, which pumpUntil does as the test
 * waits for a result. answerFileDialog types a path into the next file chooser; it uses key to
 * post key events. confirmDialogs keeps pressing the default button of any message dialog until
 * the test's stop flag is set. The export and import test runs in order: create a definition and a
 * sequence in one study, export it to a temp file, switch to a new study, then import that file.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B5: a test definition and a sequence made from the page are listed with the study's test types,
 * exported as XML where the user saves it and imported into another study (the user confirming the
 * import).
 */
public class TestDefinitionExchangeTest {
	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
	}

	/**
	 * Posts get_supported_test_types, asserts 200 (the body is the message on failure) and returns
	 * the parsed answer; the test types are keyed by test name, and testSequences is an array of
	 * objects with a name.
	 */
	static JsonNode testTypes() throws Exception {
		PageSession.PostResult result = PageSession.post("get_supported_test_types");
		assertEquals(result.text, 200, result.status);
		return new ObjectMapper().readTree(result.text);
	}

	static List<String> sequenceNames() throws Exception {
		List<String> names = new ArrayList<>();
		testTypes().get("testSequences").forEach(sequence -> names.add(sequence.get("name").asText()));
		return names;
	}

	@Test
	public void aSequenceIsExportedAndImportedIntoAnotherStudy() throws Exception {
		PageSession.post("add_study", "name", "Sequences A", "description", "", "isResearchRelease", "false");
		PageSession.post("add_test_definition", "testName", "Reach", "conditionName", "Seated", "conditionDisplayName",
				"Seated", "adminInstructions", "", "subjectInstructions", "reach forward", "recordDuration", "20", "startDelay",
				"0", "audioCueTimes", "", "audioCueFilePaths", "", "displayColor", "#00aa00", "includeBeeps", "true", "visible",
				"true");
		// testNames and testConditions are "::"-joined lists that pair by position: Reach/Seated
		// and Walk/2-Minute.
		PageSession.post("add_test_sequence", "sequenceName", "Reach and walk", "recordingContext", "CLINIC", "testNames",
				"Reach::Walk", "testConditions", "Seated::2-Minute", "isSiteUserQualification", "false", "visible", "true");
		// The first condition listed for Reach is the Seated one just added.
		assertEquals("Seated", testTypes().get("testTypes").get("Reach").get(0).asText());
		assertTrue(sequenceNames().contains("Reach and walk"));

		File exported = new File(Files.createTempDirectory("sequences").toFile(), "reach.xml");
		// The answer is scheduled before the export is posted, since the save dialog opens while
		// the request is handled.
		answerFileDialog(exported.getPath());
		assertEquals(200, PageSession.post("export_test_sequence", "sequenceName", "Reach and walk").status);
		// The test waits up to 30 s for the export file to have content before reading it.
		PageSession.pumpUntil(() -> exported.length() > 0, 30000);
		String xml = Files.readString(exported.toPath());
		assertTrue(xml.contains("name=\"Reach and walk\""));
		assertTrue(xml.contains("testName=\"Reach\""));

		PageSession.post("add_study", "name", "Sequences B", "description", "", "isResearchRelease", "false");
		// A one-element array lets the repeating timer see a value the test changes later; a local
		// boolean captured by the inner class would have to be effectively final.
		boolean[] stop = new boolean[1];
		confirmDialogs(stop);
		answerFileDialog(exported.getPath());
		try {
			assertEquals(200, PageSession.post("import_test_sequence").status);
			// The supplier cannot throw a checked exception, so a failure from sequenceNames is
			// rethrown as an AssertionError.
			PageSession.pumpUntil(() -> {
				try {
					return sequenceNames().contains("Reach and walk");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}, 60000);
		} finally {
			// Setting the flag in finally stops confirmDialogs from rescheduling itself. Otherwise
			// it would keep pressing default buttons during later tests.
			stop[0] = true;
		}
		assertEquals("Seated", testTypes().get("testTypes").get("Reach").get(0).asText());
	}

	@Test
	public void aDefinitionWithFewerCueFilesThanCueTimesIsListed() throws Exception {
		PageSession.post("add_study", "name", "Cues", "description", "", "isResearchRelease", "false");
		PageSession.post("add_test_definition", "testName", "Cued walk", "conditionName", "Paced", "conditionDisplayName",
				"Paced", "adminInstructions", "", "subjectInstructions", "", "recordDuration", "20", "startDelay", "0",
				"audioCueTimes", "", "audioCueFilePaths", "", "displayColor", "#00aa00", "includeBeeps", "true", "visible",
				"true");
		// Two cue times (5 and 10) come with one file path followed by an empty one ("a.wav,").
		PageSession.post("edit_test_definition", "testName", "Cued walk", "oldCondition", "Paced", "conditionDisplayName",
				"Paced", "adminInstructions", "", "subjectInstructions", "", "recordDuration", "20", "startDelay", "0",
				"audioCueTimes", "5,10", "audioCueFilePaths", "a.wav,", "displayColor", "#00aa00", "includeBeeps", "true");
		PageSession.PostResult result = PageSession.post("get_all_test_definitions");
		assertEquals(result.text, 200, result.status);
		JsonNode cues = new ObjectMapper().readTree(result.text).get("testDefinitions").get("Cued walk")
				.get("conditions").get("Paced").get("audioCues");
		// Both cues are listed; the second one, at time 10, has an empty audioCueFilePath.
		assertEquals(2, cues.size());
		assertEquals(10, cues.get(1).get("time").asInt());
		assertEquals("", cues.get(1).get("audioCueFilePath").asText());
	}

	@Test
	public void anUnknownSequenceIsNotExported() {
		PageSession.PostResult result = PageSession.post("export_test_sequence", "sequenceName", "No such sequence");
		assertEquals(500, result.status);
		assertTrue(result.text.contains("Unable to export test sequence."));
	}

	/*
	 * A user who pastes the path into the file dialog that opens and then presses Enter.
	 */
	static void answerFileDialog(String path) {
		// About 2.5 s after the call, the path is put on the clipboard and Ctrl+L is pressed to
		// reach the path field. After another 0.5 s everything in the field is selected and
		// replaced by the pasted path, and 1 s later Enter is pressed. All of these run on the UI
		// thread, so the calling test must keep pumping the display.
		PageSession.display.timerExec(2500, () -> {
			Clipboard clipboard = new Clipboard(PageSession.display);
			clipboard.setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
			key(SWT.CTRL, 'l');
			PageSession.display.timerExec(500, () -> {
				key(SWT.CTRL, 'a');
				key(SWT.CTRL, 'v');
				PageSession.display.timerExec(1000, () -> key(SWT.CR, (char) 0));
			});
		});
	}

	/**
	 * Posts events in the order a typist produces them: the modifier down, then the character down
	 * and up, then the modifier up. When character is 0, no character events are sent. For
	 * example, key(SWT.CR, (char) 0) posts only KeyDown and KeyUp with keyCode CR, while
	 * key(SWT.CTRL, 'v') posts four events.
	 */
	static void key(int modifier, char character) {
		Event event = new Event();
		if (modifier != 0) {
			event.type = SWT.KeyDown;
			event.keyCode = modifier;
			PageSession.display.post(event);
		}
		for (int type : character == 0 ? new int[0] : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			event = new Event();
			event.type = type;
			event.character = character;
			PageSession.display.post(event);
		}
		if (modifier != 0) {
			event = new Event();
			event.type = SWT.KeyUp;
			event.keyCode = modifier;
			PageSession.display.post(event);
		}
	}

	/*
	 * A user who answers each question of the import with its default button (OK).
	 */
	static void confirmDialogs(boolean[] stop) {
		// Every 500 ms, each visible shell whose data is a MessageDialog and that has a default
		// button gets a Selection on that button, as if it were clicked. An anonymous class is
		// used so that run can reschedule itself through this.
		PageSession.display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				if (stop[0]) {
					return;
				}
				for (Shell shell : PageSession.display.getShells()) {
					Button button = shell.getDefaultButton();
					if (shell.isVisible() && shell.getData() instanceof MessageDialog && button != null) {
						button.notifyListeners(SWT.Selection, null);
					}
				}
				PageSession.display.timerExec(500, this);
			}
		});
	}
}
