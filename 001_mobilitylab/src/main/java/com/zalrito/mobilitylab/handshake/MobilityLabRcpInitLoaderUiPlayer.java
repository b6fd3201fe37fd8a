/*
 * Registered in place of InitLoaderUiPlayer, this player's run does nothing, so the loader UI step
 * does no work.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.gwt.client.logic.handshake.InitLoaderUiPlayer;

@Registration.Singleton(value = InitLoaderUiPlayer.class)
public class MobilityLabRcpInitLoaderUiPlayer extends InitLoaderUiPlayer {
	@Override
	public void run() {
	}
}
