/*
 * Handles the reply to a logout request in the RCP client. Both outcomes mark the call completed,
 * clear user objects, set NOT_LOGGED_IN and clear stored login properties, so the client is logged
 * out locally even when the server call fails. A failure is logged unless it may be an offline
 * error. On success, the view's afterDataReady is also run on the SWT UI thread.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.consort.ConsortSignalHandler;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.gwt.client.logic.CallManager;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeSignal;
import cc.alcina.framework.gwt.client.logic.handshake.LogoutWithReloadSignalHandler;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;
import com.zalrito.mobilitylab.util.LoginUtil;
import com.zalrito.motionstudio.util.LoggingUtil;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class MobilityLabRcpLogoutWithReloadSignalHandler extends LogoutWithReloadSignalHandler
		implements ConsortSignalHandler<HandshakeSignal> {

	@Override
	public void onFailure(Throwable caught) {
		CallManager.get().completed(this);
		TransformManager.get().clearUserObjects();
		PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		LoginUtil.clearLoginProperties();
		// Failures that may only mean the client is offline are not logged as errors.
		if (!ClientUtilsNonGwt.maybeOffline(caught)) {
			LoggingUtil.logError("Error encountered during attempted logout", caught);
		}
	}

	@Override
	public void onSuccess(Object result) {
		CallManager.get().completed(this);
		TransformManager.get().clearUserObjects();
		PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		LoginUtil.clearLoginProperties();

		Display display = PlatformUI.getWorkbench().getDisplay();
		// SWT widgets may be touched only from the UI thread, and this callback can arrive on
		// another thread, so the view update is queued with asyncExec.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				// The cast requires the ModelProvider singleton to be an RCPModelProvider; any
				// other type throws ClassCastException.
				RCPModelProvider modelProvider  = (RCPModelProvider) ModelProvider.getInstance();
				modelProvider.getView().afterDataReady();
			}
			
		});
	}
}
