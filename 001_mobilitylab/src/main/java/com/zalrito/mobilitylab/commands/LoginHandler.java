/*
 * Logs in through one of two utilities, chosen each time by the activator's Mobility Exchange
 * association check. It uses the Mobility Exchange login when associated and the Opdm login
 * utility otherwise.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.opdm.util.OpdmLoginUtil;
import com.zalrito.mobilitylab.util.LoginUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class LoginHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Activator.isAssociatedWithMobilityExchange()) {
			LoginUtil.loginMobilityExchange();
		} else {
			OpdmLoginUtil.login();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// isEnabled always reports false here, whatever the association state.
		return false;
	}

	@Override
	public boolean isHandled() {
		// The handled state follows the same association check that execute branches on.
		return Activator.isAssociatedWithMobilityExchange();
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

}
