// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.ConsortWithSignals;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.Topic;

/**
 * The client's start-up handshake: its players run in order (services,
 * offline transform upload, object loading, unwrapping, setup, start) and it
 * takes the signals LOGGED_IN (handleLoggedIn), LOGGED_OUT (logout) and
 * OBJECTS_INVALIDATED. topicStartupProgress carries progress messages of
 * long start-up steps.
 */
@Registration.Singleton
public class HandshakeConsort
		extends ConsortWithSignals<HandshakeState, HandshakeSignal> {
	public static final Topic<String> topicStartupProgress = Topic.create();

	/**
	 * The user logged in: the model takes the response and the handshake
	 * loads the user's objects again (up to its endpoint).
	 */
	public void handleLoggedIn(LoginResponse loginResponse) {
		handleLoggedIn(loginResponse, null);
	}

	/**
	 * As handleLoggedIn(loginResponse); the callback is told when the
	 * handshake has finished again.
	 */
	public void handleLoggedIn(LoginResponse loginResponse,
			AsyncCallback callback) {
		HandshakeConsortModel.get().setLoginResponse(loginResponse);
		if (callback != null) {
			HandshakeConsortModel.get().addHandshakeFinishedCallback(callback);
		}
		signal(HandshakeSignal.LOGGED_IN);
	}

	public void logout() {
		signal(HandshakeSignal.LOGGED_OUT);
	}

	public void reloadUserObjects() {
		signal(HandshakeSignal.OBJECTS_INVALIDATED);
	}

	@Override
	public void finished() {
		super.finished();
		HandshakeConsortModel.get().handshakeFinished();
	}
}
