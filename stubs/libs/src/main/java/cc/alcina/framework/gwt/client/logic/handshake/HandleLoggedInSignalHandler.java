// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.consort.ConsortSignalHandler;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

/**
 * LOGGED_IN: the login response's user and client instance become current
 * (logged in, online) and the handshake goes again from the upload of
 * offline transforms: the objects are loaded anew for the user.
 */
public class HandleLoggedInSignalHandler
		implements ConsortSignalHandler<HandshakeSignal> {
	@Override
	public HandshakeSignal handlesSignal() {
		return HandshakeSignal.LOGGED_IN;
	}

	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		HandshakeConsortModel model = HandshakeConsortModel.get();
		LoginResponse response = model.getLoginResponse();
		if (response != null) {
			if (response.getClientInstance() != null) {
				PermissionsManager.get()
						.setClientInstance(response.getClientInstance());
			}
			if (response.getUser() != null) {
				PermissionsManager.get().setUser(response.getUser());
			}
			model.setPriorRemoteConnections(true);
			PermissionsManager.get()
					.setOnlineState(PermissionsManager.OnlineState.ONLINE);
		}
		PermissionsManager.get().setLoginState(model.getLoginState());
		TransformManager.get().clearUserObjects();
		model.clearObjects();
		consort.removeStates(
				List.of(HandshakeState.OFFLINE_TRANSFORMS_UPLOADED));
		if (signalHandledCallback != null) {
			signalHandledCallback.onSuccess(null);
		}
	}
}
