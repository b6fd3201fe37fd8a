/*
 * Endpoint for the fatal deserialization handshake state: running it fails the handshake with a
 * message asking the user to check the internet connection and restart.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.consort.EndpointPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeState;

public class MobilityLabRcpReloadRequiredPlayer extends EndpointPlayer<HandshakeState> {

	public MobilityLabRcpReloadRequiredPlayer() {
		super(HandshakeState.OBJECTS_FATAL_DESERIALIZATION_EXCEPTION);
	}

	@Override
	public void run() {
		// The message, including its blank lines, is what reaches the failure handling; the new
		// Exception is only a cause with no text of its own.
		super.onFailure(
				new WrappedRuntimeException(
						"An error was encountered while initializing the application database.\n\nPlease make sure the computer is connected to the internet and then restart the application.\n\nIf the issue persists please contact customer support.",
						new Exception()));
	}

}
