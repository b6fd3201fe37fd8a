// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import cc.alcina.framework.common.client.consort.Player;
import cc.alcina.framework.common.client.logic.reflection.Registration;

/**
 * Handshake step that shows the loading notice (here: publishes it on
 * HandshakeConsort.topicStartupProgress). Looked up in the Registry, so an
 * app may register its own.
 */
@Registration.Singleton
public class InitLoaderUiPlayer extends Player.RunnablePlayer<HandshakeState> {
	@Override
	public void run() {
		HandshakeConsort.topicStartupProgress.publish("Loading");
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
