// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.csobjects.LoadObjectsResponse;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager.LoginState;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.widget.ModalNotifier;

/**
 * What the handshake has learnt: the login response, the loaded object
 * deltas (in order), whether the server was ever reached, whether local-only
 * transforms were loaded; and the notifier shown while objects load.
 */
@Registration.Singleton
public class HandshakeConsortModel {
	public static HandshakeConsortModel get() {
		return Registry.impl(HandshakeConsortModel.class);
	}

	private LoginResponse loginResponse;

	private LoadObjectsResponse loadObjectsResponse;

	private final List<DomainModelDelta> deltas = new ArrayList<>();

	private boolean priorRemoteConnections;

	private boolean loadedWithLocalOnlyTransforms;

	private ModalNotifier loadObjectsNotifier;

	private final List<AsyncCallback> handshakeFinishedCallbacks = new ArrayList<>();

	public synchronized void addHandshakeFinishedCallback(AsyncCallback callback) {
		handshakeFinishedCallbacks.add(callback);
	}

	public synchronized void clearObjects() {
		deltas.clear();
		loadObjectsResponse = null;
	}

	/**
	 * The notifier shown while objects load (made once; the message is
	 * updated).
	 */
	public synchronized ModalNotifier ensureLoadObjectsNotifier(String message) {
		if (loadObjectsNotifier == null) {
			loadObjectsNotifier = new ModalNotifier(message);
		} else {
			loadObjectsNotifier.setStatus(message);
		}
		return loadObjectsNotifier;
	}

	public synchronized List<DomainModelDelta> getDeltas() {
		return this.deltas;
	}

	public LoadObjectsResponse getLoadObjectsResponse() {
		return this.loadObjectsResponse;
	}

	public LoginResponse getLoginResponse() {
		return this.loginResponse;
	}

	/**
	 * LOGGED_IN with a successful login response, else the permissions
	 * manager's state.
	 */
	public LoginState getLoginState() {
		if (loginResponse != null && loginResponse.isOk()) {
			return LoginState.LOGGED_IN;
		}
		LoginState state = PermissionsManager.get().getLoginState();
		return state == null ? LoginState.NOT_LOGGED_IN : state;
	}

	public boolean isLoadedWithLocalOnlyTransforms() {
		return this.loadedWithLocalOnlyTransforms;
	}

	public boolean isPriorRemoteConnections() {
		return this.priorRemoteConnections;
	}

	public void setLoadedWithLocalOnlyTransforms(
			boolean loadedWithLocalOnlyTransforms) {
		this.loadedWithLocalOnlyTransforms = loadedWithLocalOnlyTransforms;
	}

	public synchronized void setLoadObjectsResponse(
			LoadObjectsResponse loadObjectsResponse) {
		this.loadObjectsResponse = loadObjectsResponse;
		if (loadObjectsResponse != null) {
			deltas.addAll(loadObjectsResponse.getDeltas());
		}
	}

	/**
	 * A successful login's answer also makes its user and client instance current (what
	 * follows a login without the handshake works with them).
	 */
	public void setLoginResponse(LoginResponse loginResponse) {
		this.loginResponse = loginResponse;
		if (loginResponse != null && loginResponse.isOk()) {
			if (loginResponse.getClientInstance() != null) {
				PermissionsManager.get().setClientInstance(loginResponse.getClientInstance());
			}
			if (loginResponse.getUser() != null) {
				PermissionsManager.get().setUser(loginResponse.getUser());
			}
		}
	}

	public void setPriorRemoteConnections(boolean priorRemoteConnections) {
		this.priorRemoteConnections = priorRemoteConnections;
	}

	void handshakeFinished() {
		List<AsyncCallback> callbacks;
		synchronized (this) {
			callbacks = new ArrayList<>(handshakeFinishedCallbacks);
			handshakeFinishedCallbacks.clear();
		}
		if (loadObjectsNotifier != null) {
			loadObjectsNotifier.modalOff();
		}
		callbacks.forEach(callback -> callback.onSuccess(null));
	}
}
