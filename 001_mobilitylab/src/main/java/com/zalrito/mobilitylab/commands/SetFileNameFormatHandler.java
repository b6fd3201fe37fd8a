/*
 * Lets the user set the recording file name format through SetFileNameDialog. If the dialog leaves
 * true in its ReturnStatus, the user may also rename every existing Trial recording to that
 * format. The new format is read back from the MobilityLabPropertyManager property
 * "file_name_format", not taken from the dialog. After confirmation, a
 * RenameTrialRecordingProgress runs over a list of all trials in a progress dialog.
 */
package com.zalrito.mobilitylab.commands;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.dialogs.SetFileNameDialog;
import com.zalrito.mobilitylab.progress.RenameTrialRecordingProgress;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SetFileNameFormatHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		ReturnStatus returnStatus = new ReturnStatus();

		// set file name format and potentially rename existing recordings
		SetFileNameDialog dialog = new SetFileNameDialog(activeShell, returnStatus);
		// create() builds the dialog's controls before open(); the outcome is read only from the
		// ReturnStatus, and open's return code is ignored.
		dialog.create();
		dialog.open();

		// A null or false return object means renaming was not requested; the cast assumes a
		// Boolean.
		if (returnStatus.getReturnObject() != null && (Boolean) returnStatus.getReturnObject()) {
			// update existing trial names
			String fileNameFormat = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");
			try {
				boolean confirmed = MessageDialog.openConfirm(activeShell, "File Name Format Change", "You have opted to apply the specified file format to all of your existing recordings.\n\nContinue?");
				if (confirmed) {
					Collection<Trial> trialCollection = TransformManager.get().getCollection(Trial.class);
					List<Trial> trials = new ArrayList<Trial>();
					// The trials are copied into a separate list that is handed to the rename
					// progress.
					trials.addAll(trialCollection);
					// cancelable is false, so the rename cannot be stopped from the progress
					// dialog once started, though it still runs off the UI thread.
					new ProgressMonitorDialog(activeShell).run(true, false, new RenameTrialRecordingProgress(trials, fileNameFormat));
				}
			} catch (InvocationTargetException | InterruptedException e) {
				// Failures are printed and reported to the user.
				e.printStackTrace();
				MessageDialog.openError(activeShell, "File Name Format Change", "Renaming existing recordings failed. Some recordings may have been renamed and others not.");
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
