// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.persistence;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.persistence.client.DTESerializationPolicy;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * Handshake step (after the synchronous services): opens the client's local
 * transform store (JDBC) with the registered serialization policy (or the
 * default) and the commit-to-storage listener, and makes it the
 * LocalTransformPersistence.
 */
public class StandardJdbcAysncServicesPlayer extends Player<HandshakeState>
		implements AsyncCallback<Void> {
	private final LocalTransformPersistence persistence;

	public StandardJdbcAysncServicesPlayer(LocalTransformPersistence persistence) {
		super(HandshakeState.ASYNC_SERVICES_INITIALISED);
		addRequires(HandshakeState.SYNCHRONOUS_SERVICES_INITIALISED);
		this.persistence = persistence;
	}

	@Override
	public void onFailure(Throwable caught) {
		consort.onFailure(caught);
	}

	@Override
	public void onSuccess(Void result) {
		wasPlayed();
	}

	@Override
	public void run() {
		DTESerializationPolicy policy = Registry
				.optional(DTESerializationPolicy.class)
				.orElseGet(DTESerializationPolicy::new);
		persistence.init(policy,
				Registry.impl(CommitToStorageTransformListener.class), this);
	}
}
