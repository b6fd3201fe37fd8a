/*
 * Handles the clear-metrics command: it asks for confirmation in a dialog over the active
 * workbench window and, only when the user accepts, has AnalysisUtil delete every persisted
 * metric. The handler keeps no state and no listeners.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.analysis.AnalysisUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ClearMetricsHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// openConfirm returns false on Cancel or when the dialog is closed, so nothing is deleted
		// in those cases.
		boolean confirmed = MessageDialog.openConfirm(activeShell, "Clearl metrics", "This action will delete all persisted metrics.\n\nContinue?");
		if (!confirmed) {
			return null;
		}
		AnalysisUtil.clearPersistedMetrics();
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
