/*
 * Opens the offline-to-online wizard in a wizard dialog on the active shell. It uses the negated
 * association check, so it is enabled and handled only while the activator reports no Mobility
 * Exchange association.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.wizards.OfflineToOnlineWizard;
import com.zalrito.motionstudio.util.CommandHandlerUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.wizard.WizardDialog;

public class ServerSetup implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		WizardDialog wizardDialog = new WizardDialog(CommandHandlerUtil.getActiveShell(), new OfflineToOnlineWizard());
		// The return code from open() is not used.
		wizardDialog.open();
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Negated, so this turns false once the association exists.
		return !Activator.isAssociatedWithMobilityExchange();
	}

	@Override
	public boolean isHandled() {
		return !Activator.isAssociatedWithMobilityExchange();
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

}
