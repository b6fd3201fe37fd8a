// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import cc.alcina.framework.common.client.consort.Player;

/**
 * Handshake step once the objects are registered: app set-up that needs
 * them.
 */
public class SetupAfterObjectsPlayer extends Player.RunnablePlayer<HandshakeState> {
	public SetupAfterObjectsPlayer() {
		super(HandshakeState.SETUP_AFTER_OBJECTS_LOADED);
		addRequires(HandshakeState.OBJECTS_UNWRAPPED_AND_REGISTERED);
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
