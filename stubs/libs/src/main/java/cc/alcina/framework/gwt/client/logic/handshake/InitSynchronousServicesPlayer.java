// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.gwt.client.ClientConfiguration;

/**
 * First handshake step: sets up the client's services from its
 * configuration (ClientConfiguration.initServices).
 */
public class InitSynchronousServicesPlayer extends Player.RunnablePlayer<HandshakeState> {
	private final ClientConfiguration configuration;

	public InitSynchronousServicesPlayer(ClientConfiguration configuration) {
		super(HandshakeState.SYNCHRONOUS_SERVICES_INITIALISED);
		this.configuration = configuration;
	}

	@Override
	public void run() {
		configuration.initServices();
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
