// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake.localstorage;

import java.util.Date;
import java.util.Iterator;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.persistence.client.DtrWrapperBackedDomainModelDelta;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * Loads the client's objects from the local store (when offline): each
 * stored transform request becomes a delta of the HandshakeConsortModel, in
 * the order stored. The client goes on as the client instance its stored
 * requests were made by (the last one stored that names one); with none, as
 * the offline client instance (id -1, under which local rows wait to be
 * reparented when the client goes online).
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
		DeltaApplicationRecord stored = null;
		while (records.hasNext()) {
			DeltaApplicationRecord record = records.next();
			model.getDeltas().add(new DtrWrapperBackedDomainModelDelta(record));
			if (record.getClientInstanceId() != 0) {
				stored = record;
			}
		}
		restoreClientInstance(stored);
		wasPlayed();
	}

	protected void restoreClientInstance(DeltaApplicationRecord stored) {
		if (PermissionsManager.get().getClientInstance() != null) {
			return;
		}
		Registry.query(ClientInstance.class).optional().ifPresent(instance -> {
			instance.setId(stored == null ? -1L : stored.getClientInstanceId());
			instance.setAuth(stored == null ? 0 : stored.getClientInstanceAuth());
			instance.setHelloDate(new Date());
			PermissionsManager.get().setClientInstance(instance);
		});
	}

	@Override
	public void run() {
		LocalTransformPersistence persistence = LocalTransformPersistence.get();
		if (persistence == null) {
			restoreClientInstance(null);
			wasPlayed();
			return;
		}
		persistence.getAll(this);
	}
}
