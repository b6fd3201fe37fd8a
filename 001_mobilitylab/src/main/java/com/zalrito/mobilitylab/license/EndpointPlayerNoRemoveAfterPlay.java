package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.state.EndpointPlayer;

/**
 * Endpoint player that is never removed after play.
 */
public class EndpointPlayerNoRemoveAfterPlay<D> extends EndpointPlayer {
	public EndpointPlayerNoRemoveAfterPlay(Object requiresState) {
		super(requiresState);
	}
	/**
	 * Keeps this player registered after it plays, so it can run again.
	 */
	@Override
	public boolean isRemoveAfterPlay() {
		return false;
	}
}
