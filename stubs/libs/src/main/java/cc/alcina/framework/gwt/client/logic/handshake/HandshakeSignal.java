// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake;

/**
 * Signals sent to the HandshakeConsort after start-up.
 */
public enum HandshakeSignal {
	LOGGED_IN, LOGGED_OUT, OBJECTS_INVALIDATED
}
