// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake.objectdata;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;

/**
 * First step of loading objects: says hello to the server. An answer puts
 * the client online with the answer's user and client instance (the objects
 * then come from the server: signal(true)); signal(false) means offline (the
 * objects come from the local store). Looked up in the Registry.
 */
@Registration.Singleton
public class LoadObjectsHelloPlayer extends Player<HandshakeState>
		implements AsyncCallback<LoginResponse> {
	public LoadObjectsHelloPlayer() {
		addProvides(HandshakeState.HELLO_OK_REQUIRES_REMOTE,
				HandshakeState.HELLO_OFFLINE_REQUIRES_LOCAL);
	}

	@Override
	public void onFailure(Throwable caught) {
		consort.onFailure(caught);
	}

	@Override
	public void onSuccess(LoginResponse response) {
		HandshakeConsortModel model = HandshakeConsortModel.get();
		model.setPriorRemoteConnections(true);
		if (response != null) {
			model.setLoginResponse(response);
			if (response.getClientInstance() != null) {
				PermissionsManager.get()
						.setClientInstance(response.getClientInstance());
			}
			if (response.getUser() != null) {
				PermissionsManager.get().setUser(response.getUser());
			}
		}
		PermissionsManager.get()
				.setOnlineState(PermissionsManager.OnlineState.ONLINE);
		PermissionsManager.get().setLoginState(model.getLoginState());
		signal(true);
	}

	@Override
	public void run() {
		Registry.impl(CommonRemoteServiceAsync.class).hello(this);
	}

	/**
	 * Done: online (objects from the server) or not (from the local store).
	 */
	protected void signal(boolean online) {
		wasPlayed(online ? HandshakeState.HELLO_OK_REQUIRES_REMOTE
				: HandshakeState.HELLO_OFFLINE_REQUIRES_LOCAL);
	}
}
