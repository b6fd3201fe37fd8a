/*
 * Starts an upload through UploadUtil over the active shell, but only when
 * Activator.isAssociatedWithMobilityExchange() is true. isEnabled and isHandled return that same
 * check, so the command is disabled and unhandled otherwise.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.util.UploadUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UploadHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The association is checked again at execution time, so a call while unassociated does
		// nothing.
		if (Activator.isAssociatedWithMobilityExchange()) {
			// All three silent flags are false, so none of those outcomes is suppressed for this
			// upload.
			boolean silentOnNoFilesToUpload = false;
			boolean silentOnOffline = false;
			boolean silentOnSuccess = false;

			Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			UploadUtil.uploadMobilityExchange(silentOnNoFilesToUpload, silentOnOffline, silentOnSuccess, activeShell);
		}

		return null;
	}

	@Override
	public boolean isEnabled() {
		return Activator.isAssociatedWithMobilityExchange();
	}

	@Override
	public boolean isHandled() {
		return Activator.isAssociatedWithMobilityExchange();
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
