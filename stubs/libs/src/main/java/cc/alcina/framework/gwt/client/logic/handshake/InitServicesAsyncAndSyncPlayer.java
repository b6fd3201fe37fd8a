// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import cc.alcina.framework.common.client.consort.Player;

/**
 * Handshake step reached once the synchronous and the asynchronous services
 * (e.g. the local store) are set up: all services are ready.
 */
public class InitServicesAsyncAndSyncPlayer extends Player.RunnablePlayer<HandshakeState> {
	public InitServicesAsyncAndSyncPlayer() {
		super(HandshakeState.SERVICES_INITIALISED);
		addRequires(HandshakeState.ASYNC_SERVICES_INITIALISED);
	}

	@Override
	public void run() {
		wasPlayed();
	}

	/*
	 * An app's run() may return without calling wasPlayed: the step is then
	 * done, its state reached.
	 */
	@Override
	protected boolean isProvidesAllWhenRunReturns() {
		return true;
	}
}
