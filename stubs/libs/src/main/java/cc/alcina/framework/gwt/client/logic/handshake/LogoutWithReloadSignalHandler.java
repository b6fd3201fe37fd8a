// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.consort.ConsortSignalHandler;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.gwt.client.logic.CallManager;

/**
 * LOGGED_OUT: logs out at the server (this handler is the callback); then,
 * whatever the answer, the client is logged out locally and the handshake
 * loads the objects again (the reload).
 */
public class LogoutWithReloadSignalHandler
		implements ConsortSignalHandler<HandshakeSignal>, AsyncCallback {
	protected Consort consort;

	@Override
	public HandshakeSignal handlesSignal() {
		return HandshakeSignal.LOGGED_OUT;
	}

	@Override
	public void onFailure(Throwable caught) {
		onSuccess(null);
	}

	@Override
	public void onSuccess(Object result) {
		CallManager.get().completed(this);
		TransformManager.get().clearUserObjects();
		PermissionsManager.get()
				.setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		HandshakeConsortModel.get().setLoginResponse(null);
		HandshakeConsortModel.get().clearObjects();
		if (consort != null) {
			consort.removeStates(List.of(HandshakeState.OBJECT_DATA_LOADED,
					HandshakeState.OBJECT_DATA_LOAD_FAILED));
			consort.start();
		}
	}

	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		this.consort = consort;
		CallManager.get().register(this, "Logging out");
		Registry.impl(CommonRemoteServiceAsync.class).logout(this);
		if (signalHandledCallback != null) {
			signalHandledCallback.onSuccess(null);
		}
	}
}
