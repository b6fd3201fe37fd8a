/*
 * Adds a schema check in front of the inherited object-loading hello step. run asks the
 * MxRemoteServiceAsync found in the Registry whether schema version "13" matches. A true answer
 * continues into the inherited run, and so does a failed check. A false answer stores a
 * SerializationException on the ModelProvider and passes one to this class's onFailure. onFailure
 * treats possible offline errors, the message "not impl" and any SerializationException as an
 * offline start: it sets the OFFLINE state and calls signal(false) instead of the inherited
 * failure handling.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.objectdata.LoadObjectsHelloPlayer;
import cc.alcina.framework.gwt.client.util.ClientUtilsNonGwt;

import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.SerializationException;

@Registration.Singleton(value = LoadObjectsHelloPlayer.class, priority = Registration.Priority.APP)
public class MobilityLabRcpLoadObjectsHelloPlayer extends LoadObjectsHelloPlayer {

	/**
	 * Set to true once the schema check answers false; nothing in this class resets it.
	 */
	boolean schemaMismatchDetected = false;
	
	public MobilityLabRcpLoadObjectsHelloPlayer() {
		super();
	}

	@Override
	public void onFailure(Throwable caught) {
		// A schema mismatch from run arrives as a SerializationException, so it also takes the
		// offline branch and never reaches super.onFailure.
		if (ClientUtilsNonGwt.maybeOffline(caught) || "not impl".equals(caught.getMessage()) || (caught instanceof SerializationException)) {
			PermissionsManager.get().setOnlineState(PermissionsManager.OnlineState.OFFLINE);
			signal(false);
		} else {
			super.onFailure(caught);
		}
	}

	@Override
	public void run() {
		AsyncCallback<Boolean> checkSchemaMismatchCallback = new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				
				// A failed check does not stop startup: when a remote module base URL is set and
				// require_gsso_connection is true, an INITIAL_CONNECTION_FAILURE startup message
				// is sent first.
				String remoteModuleBaseUrl = MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url");
				if (!remoteModuleBaseUrl.isBlank() && !remoteModuleBaseUrl.isEmpty() && MobilityLabPropertyManager.getInstance().getBooleanPropertyValue("require_gsso_connection")) {
					MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.APPLICATION_STARTUP, "INITIAL_CONNECTION_FAILURE"));
				}
				// Inside the anonymous callback, super must be qualified with the outer class name
				// to reach LoadObjectsHelloPlayer.run.
				MobilityLabRcpLoadObjectsHelloPlayer.super.run();
			}

			@Override
			public void onSuccess(Boolean result) {
				if (!result) { // false means the schema does not match
					schemaMismatchDetected = true;
					Exception e = new SerializationException("Schema Mismatch Detected");
					ModelProvider.getInstance().setLoadException(e);
					// The qualified this selects the outer onFailure; an unqualified call would
					// recurse into the callback's own onFailure.
					MobilityLabRcpLoadObjectsHelloPlayer.this.onFailure(new SerializationException("Schema Mismatch Detected"));
				} else {
					MobilityLabRcpLoadObjectsHelloPlayer.super.run();
				}
			}
		};
		MxRemoteServiceAsync mxRemoteServiceAsync = Registry.impl(MxRemoteServiceAsync.class);
		mxRemoteServiceAsync.checkForSchemaMismatch("13", checkSchemaMismatchCallback);
	}
}
