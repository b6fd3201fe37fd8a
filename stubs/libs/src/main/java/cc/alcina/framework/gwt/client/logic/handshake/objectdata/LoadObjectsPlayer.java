// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake.objectdata;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;
import cc.alcina.framework.gwt.client.logic.handshake.localstorage.RetrieveLocalModelTransformDeltasPlayer;

/**
 * Handshake step that loads the client's objects, with a consort of its own:
 * hello (LoadObjectsHelloPlayer); online, the objects from the server (the
 * registered LoadObjectsFromRemotePlayer); offline, the stored transforms
 * (RetrieveLocalModelTransformDeltasPlayer). Reaches OBJECT_DATA_LOADED, or
 * OBJECT_DATA_LOAD_FAILED when the server load failed. The inner players are
 * announced on the handshake's BEFORE_PLAY topic; an inner failure fails the
 * handshake.
 */
public class LoadObjectsPlayer extends Player<HandshakeState> {
	public LoadObjectsPlayer() {
		addRequires(HandshakeState.SERVICES_INITIALISED);
		addProvides(HandshakeState.OBJECT_DATA_LOADED,
				HandshakeState.OBJECT_DATA_LOAD_FAILED);
	}

	@Override
	public void run() {
		HandshakeConsortModel.get().clearObjects();
		Consort<HandshakeState> loader = new Consort<>();
		loader.listenerDelta(Consort.TopicChannel.BEFORE_PLAY,
				player -> consort.publishTopic(Consort.TopicChannel.BEFORE_PLAY,
						player),
				true);
		loader.listenerDelta(Consort.TopicChannel.ERROR,
				t -> consort.onFailure((Throwable) t), true);
		loader.addPlayer(Registry.impl(LoadObjectsHelloPlayer.class));
		Registry.optional(LoadObjectsFromRemotePlayer.class)
				.ifPresent(loader::addPlayer);
		loader.addPlayer(new RetrieveLocalModelTransformDeltasPlayer());
		loader.addPlayer(new Outcome(HandshakeState.OBJECTS_LOADED_FROM_REMOTE,
				HandshakeState.OBJECT_DATA_LOADED));
		loader.addPlayer(new Outcome(HandshakeState.LOCAL_DELTAS_RETRIEVED,
				HandshakeState.OBJECT_DATA_LOADED));
		loader.addPlayer(new Outcome(HandshakeState.OBJECT_DATA_LOAD_FAILED,
				HandshakeState.OBJECT_DATA_LOAD_FAILED));
		loader.start();
	}

	/*
	 * Ends the inner consort, telling the handshake the outcome.
	 */
	class Outcome extends EndpointPlayer<HandshakeState> {
		private final HandshakeState outcome;

		Outcome(HandshakeState requires, HandshakeState outcome) {
			super(requires);
			this.outcome = outcome;
		}

		@Override
		public void run() {
			super.run();
			LoadObjectsPlayer.this.wasPlayed(outcome);
		}
	}
}
