package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.consort.ConsortSignalHandler;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.gwt.client.logic.CallManager;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeSignal;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zalrito.motionstudio.util.LoggingUtil;

/**
 * Handles the logout signal without reloading the view: the client is logged out locally at once
 * (objects cleared, not logged in), then the server is told. The stored client instance stays, as
 * the caller (OfflineToOnlineProgress) logs in again with it; the logout commands clear it
 * themselves. The server's answer only completes the call; a failure that does not
 * look like lost connectivity is logged.
 */
public class MobilityLabRcpLogoutWithoutReloadSignalHandler
		implements ConsortSignalHandler<HandshakeSignal>, AsyncCallback {
	@Override
	public HandshakeSignal handlesSignal() {
		return HandshakeSignal.LOGGED_OUT;
	}

	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		TransformManager.get().clearUserObjects();
		PermissionsManager.get().setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		CallManager.get().register(this, "Logging out");
		Registry.impl(CommonRemoteServiceAsync.class).logout(this);
	}

	@Override
	public void onFailure(Throwable caught) {
		CallManager.get().completed(this);
		// Offline-looking failures are expected when logging out without a connection, so only
		// other errors are logged.
		if (!ClientUtilsNonGwt.maybeOffline(caught)) {
			LoggingUtil.logError("Error encountered during attempted logout", caught);
		}
	}

	@Override
	public void onSuccess(Object result) {
		CallManager.get().completed(this);
	}
}
