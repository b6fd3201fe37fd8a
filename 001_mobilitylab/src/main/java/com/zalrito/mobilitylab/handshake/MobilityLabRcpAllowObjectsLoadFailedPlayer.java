/*
 * Installs a local placeholder session before running the superclass step: a user with id -1 named
 * "Default User", the local clock as server date, and a client instance with id -1 and auth 0.
 * User, client instance and login state go to PermissionsManager, then the objects are registered
 * with TransformManager asynchronously, using this object as the callback.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.gwt.client.logic.handshake.AllowObjectsLoadFailedPlayer;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsortModel;

import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.persistent.ClientInstanceImpl;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;

public class MobilityLabRcpAllowObjectsLoadFailedPlayer extends AllowObjectsLoadFailedPlayer
		implements AsyncCallback<Void> {
	@Override
	public void onSuccess(Void result) {
	}

	@Override
	public void run() {
		MobilityLabObjects objects = new MobilityLabObjects();
		MobilityLabUser user = new MobilityLabUser(-1L);
		user.setUserName("Default User");
		objects.setCurrentUser(user);
		Date date = new Date();
		// The server date is simply the local clock.
		Date serverDate = date;
		objects.setServerDate(serverDate);
		objects.registerSelfAsProvider();
		ClientInstanceImpl clientInstanceImpl = new ClientInstanceImpl();

		clientInstanceImpl.setId(-1L);
		clientInstanceImpl.setAuth(0);
		clientInstanceImpl.setHelloDate(new Date());
		PermissionsManager.get().setClientInstance(clientInstanceImpl);
		PermissionsManager.get().setUser(objects.getCurrentUser());
		// Login state is copied from the handshake model rather than derived here.
		PermissionsManager.get().setLoginState(HandshakeConsortModel.get().getLoginState());
		TransformManager.get().registerDomainObjectsInHolderAsync(objects,this);
		
		// Runs right after registration starts, not after it completes, since onSuccess does
		// nothing.
		super.run();
	}
}
