/*
 * Opens a test sequence dialog for the study currently selected in the model provider. The dialog
 * is parented to the active workbench window's shell. The handler always reports itself enabled
 * and handled, and its listener and dispose methods do nothing.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.dialogs.TestSequenceDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateTestDefinitionHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Study study = ModelProvider.getInstance().getSelectedStudy();
		TestSequenceDialog dialog = new TestSequenceDialog(shell, study);
		// create() builds the dialog's contents before open() shows it. The command then returns
		// null because it produces no result value.
		dialog.create();
		dialog.open();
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
