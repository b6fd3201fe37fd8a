// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.consort.ConsortSignalHandler;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * OBJECTS_INVALIDATED: the user's objects are dropped and the handshake
 * loads them again.
 */
public class HandleReloadUserObjectsSignalHandler
		implements ConsortSignalHandler<HandshakeSignal> {
	@Override
	public HandshakeSignal handlesSignal() {
		return HandshakeSignal.OBJECTS_INVALIDATED;
	}

	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		TransformManager.get().clearUserObjects();
		HandshakeConsortModel.get().clearObjects();
		consort.removeStates(List.of(HandshakeState.OBJECT_DATA_LOADED,
				HandshakeState.OBJECT_DATA_LOAD_FAILED));
		if (signalHandledCallback != null) {
			signalHandledCallback.onSuccess(null);
		}
	}
}
