// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake.localstorage;

import java.util.Iterator;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.persistence.client.DtrWrapperBackedDomainModelDelta;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * Loads the client's objects from the local store (when offline): each
 * stored transform request becomes a delta of the HandshakeConsortModel, in
 * the order stored.
 */
public class RetrieveLocalModelTransformDeltasPlayer extends Player<HandshakeState>
		implements AsyncCallback<Iterator<DeltaApplicationRecord>> {
	public RetrieveLocalModelTransformDeltasPlayer() {
		super(HandshakeState.LOCAL_DELTAS_RETRIEVED);
		addRequires(HandshakeState.HELLO_OFFLINE_REQUIRES_LOCAL);
	}

	@Override
	public void onSuccess(Iterator<DeltaApplicationRecord> records) {
		HandshakeConsortModel model = HandshakeConsortModel.get();
		records.forEachRemaining(record -> model.getDeltas()
				.add(new DtrWrapperBackedDomainModelDelta(record)));
		wasPlayed();
	}

	@Override
	public void run() {
		LocalTransformPersistence persistence = LocalTransformPersistence.get();
		if (persistence == null) {
			wasPlayed();
			return;
		}
		persistence.getAll(this);
	}
}
