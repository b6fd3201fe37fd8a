/*
 * Registered for LoadObjectsFromRemotePlayer, this player fetches the initial objects by passing
 * the load request to loadInitial on the registered MxRemoteServiceAsync. It gives itself as the
 * callback, so it receives the result or the failure.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.objectdata.LoadObjectsFromRemotePlayer;

import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;

@Registration(LoadObjectsFromRemotePlayer.class)
public class MobilityLabRcpLoadObjectsFromRemotePlayer
		extends LoadObjectsFromRemotePlayer {
	@Override
	protected void loadObjects(LoadObjectsRequest request) {
		Registry.impl(MxRemoteServiceAsync.class).loadInitial(request, this);
	};
}
