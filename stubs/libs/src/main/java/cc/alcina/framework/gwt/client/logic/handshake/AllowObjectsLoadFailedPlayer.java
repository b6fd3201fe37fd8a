// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import cc.alcina.framework.common.client.consort.Player;

/**
 * Handshake step when the objects could not be loaded: the client goes on
 * without them (an app sets up what it needs first).
 */
public class AllowObjectsLoadFailedPlayer extends Player.RunnablePlayer<HandshakeState> {
	public AllowObjectsLoadFailedPlayer() {
		super(HandshakeState.OBJECTS_UNWRAPPED_AND_REGISTERED);
		addRequires(HandshakeState.OBJECT_DATA_LOAD_FAILED);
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
