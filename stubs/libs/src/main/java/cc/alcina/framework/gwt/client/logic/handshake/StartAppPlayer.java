// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

import cc.alcina.framework.common.client.consort.EndpointPlayer;

/**
 * The handshake's endpoint: the app starts once set-up after the objects is
 * done (Registry key for the app's start player).
 */
public abstract class StartAppPlayer extends EndpointPlayer<HandshakeState> {
	public StartAppPlayer() {
		super(HandshakeState.SETUP_AFTER_OBJECTS_LOADED);
	}
}
