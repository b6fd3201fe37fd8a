package com.zalrito.mobilitylab.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.dialogs.TestSequenceDialog;
import com.zalrito.mobilitylab.servlets.PageSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * C7 (Tools > Test and Test Sequence Manager...): the command's dialog for the selected study;
 * its Add opens the dialog of a new test, whose Add (once a condition is named) adds the test to
 * the study.
 */
public class CreateTestDefinitionHandlerTest {
	/**
	 * The first or the last button of the text (a dialog's own button bar comes after its content).
	 */
	static Button button(Shell shell, String text, boolean last) {
		List<Button> buttons = SetFileNameFormatHandlerTest.find(shell, Button.class, new ArrayList<>());
		buttons.removeIf(button -> !text.equals(button.getText()));
		return buttons.get(last ? buttons.size() - 1 : 0);
	}

	static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void aTestAddedInTheManagerBelongsToTheStudy() throws Exception {
		PageSession.start();
		PageSession.post("add_study", "name", "Managed", "description", "", "isResearchRelease", "false");
		Study study = ModelProvider.getInstance().getStudyByName("Managed");
		TestSequenceDialog dialog = new TestSequenceDialog(PageSession.view.parent.getShell(), study);
		dialog.create();
		List<Boolean> addEnabled = new ArrayList<>();
		Runnable newTest = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : PageSession.display.getShells()) {
					if (shell.isVisible() && shell != dialog.getShell() && shell != PageSession.view.parent) {
						Button add = button(shell, "Add", true);
						addEnabled.add(add.isEnabled());
						SetFileNameFormatHandlerTest.find(shell, Text.class, new ArrayList<>()).stream()
								.filter(Text::isEnabled).findFirst().get().setText("2x Slow");
						addEnabled.add(add.isEnabled());
						press(add);
						PageSession.display.asyncExec(() -> press(button(dialog.getShell(), "OK", true)));
						return;
					}
				}
				PageSession.display.timerExec(300, this);
			}
		};
		PageSession.display.timerExec(300, () -> {
			PageSession.display.timerExec(300, newTest);
			// the Add of the tests (the first tab)
			press(button(dialog.getShell(), "Add", false));
		});
		// never left open: a failed step closes it
		PageSession.display.timerExec(60000, dialog::close);
		dialog.open();
		// Add only once the condition is named
		assertEquals(List.of(false, true), addEnabled);
		assertTrue(study.provideTestDefinitions().stream()
				.anyMatch(definition -> "2x Slow".equals(definition.getConditionName())));
	}
}
