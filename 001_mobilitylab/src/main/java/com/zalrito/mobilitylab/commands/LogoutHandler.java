/*
 * Logs out of Mobility Exchange through the logout utility. The enabled and handled states both
 * follow the activator's association check, so the command is active only while that association
 * holds.
 */
package com.zalrito.mobilitylab.commands;

import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.util.LogoutUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class LogoutHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Returns null because the command produces no result value.
		LogoutUtil.logoutMobilityExchange();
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
