// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake.objectdata;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.csobjects.LoadObjectsResponse;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;

/**
 * Loads the client's objects from the server (after a successful hello):
 * the answer's deltas go to the HandshakeConsortModel; a failure means the
 * objects could not be loaded. An app says how it asks (loadObjects) and
 * registers its player (Registry key: this class).
 */
public abstract class LoadObjectsFromRemotePlayer extends Player<HandshakeState>
		implements AsyncCallback<LoadObjectsResponse> {
	public LoadObjectsFromRemotePlayer() {
		addRequires(HandshakeState.HELLO_OK_REQUIRES_REMOTE);
		addProvides(HandshakeState.OBJECTS_LOADED_FROM_REMOTE,
				HandshakeState.OBJECT_DATA_LOAD_FAILED);
	}

	@Override
	public void onFailure(Throwable caught) {
		wasPlayed(HandshakeState.OBJECT_DATA_LOAD_FAILED);
	}

	@Override
	public void onSuccess(LoadObjectsResponse response) {
		HandshakeConsortModel.get().setLoadObjectsResponse(response);
		wasPlayed(HandshakeState.OBJECTS_LOADED_FROM_REMOTE);
	}

	@Override
	public void run() {
		loadObjects(new LoadObjectsRequest());
	}

	protected abstract void loadObjects(LoadObjectsRequest request);
}
