/*
 * Opens the file name format dialog over a started page with one recorded trial. Timers on the SWT
 * display drive its widgets while open() blocks in its event loop. The test then checks the saved
 * property and runs the rename work on every trial to see the recording file renamed on disk.
 */
package com.zalrito.mobilitylab.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.dialogs.SetFileNameDialog;
import com.zalrito.mobilitylab.progress.RenameTrialRecordingProgress;
import com.zalrito.mobilitylab.servlets.PageSession;
import com.zalrito.mobilitylab.servlets.RecordingFileTest;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * C3 (Tools > File Name Format...): a format is saved in the command's dialog (Save only with the
 * date, %D), and the existing recordings are renamed by it as the command does once the user
 * confirms.
 */
public class SetFileNameFormatHandlerTest {
	/**
	 * Walks the control tree depth first, each parent before its children, and adds every control
	 * of the type to found, returning that same list; callers depend on this tree order when they
	 * take the first or last match.
	 */
	static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				find(child, type, found);
			}
		}
		return found;
	}

	@Test
	public void theSavedFormatRenamesTheExistingRecordings() throws Exception {
		RecordingFileTest.startPage();
		RecordingFileTest.createTrial(RecordingFileTest.record("walk.h5", 1767225600000L * 1000L), "Walk",
				"6-Minute");
		ReturnStatus status = new ReturnStatus();
		SetFileNameDialog dialog = new SetFileNameDialog(PageSession.view.parent.getShell(), status);
		dialog.create();
		// An array so the timer lambda can hand the result back to the test.
		boolean[] saveWithoutDate = new boolean[1];
		// Runs after 500 ms, once open() below has started the dialog's event loop.
		PageSession.display.timerExec(500, () -> {
			// The format field is the editable single-line text; multi-line texts are left out.
			Text format = find(dialog.getShell(), Text.class, new ArrayList<>()).stream()
					.filter(text -> text.getEditable() && (text.getStyle() & SWT.MULTI) == 0).findFirst().get();
			Button save = find(dialog.getShell(), Button.class, new ArrayList<>()).stream()
					.filter(button -> "Save".equals(button.getText())).findFirst().get();
			format.setText("%S_%T");
			// %S_%T has no %D, so Save must be disabled at this point.
			saveWithoutDate[0] = save.isEnabled();
			format.setText("%S_%T_%D");
			save.notifyListeners(SWT.Selection, new Event());
		});
		// never left open: a failed step closes it
		PageSession.display.timerExec(60000, dialog::close);
		// Blocks until Save or the fallback timer closes the dialog.
		dialog.open();
		assertFalse(saveWithoutDate[0]);
		assertEquals(Boolean.TRUE, status.getReturnObject());
		String fileNameFormat = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");
		assertEquals("%S_%T_%D", fileNameFormat);

		List<Trial> trials = new ArrayList<>(TransformManager.get().getCollection(Trial.class));
		new RenameTrialRecordingProgress(trials, fileNameFormat).run(new NullProgressMonitor());
		String renamed = trials.get(0).getDataUpload().getFileName();
		// Only the prefix and the extension are checked; the %D part of the name is left open.
		assertTrue(renamed, renamed.startsWith("R-7_Walk_") && renamed.endsWith(".h5"));
		File monitorData = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "monitorData");
		// The monitorData folder holds the renamed file and nothing else, so the old name is gone.
		assertEquals(List.of(renamed), List.of(monitorData.list()));
	}
}
