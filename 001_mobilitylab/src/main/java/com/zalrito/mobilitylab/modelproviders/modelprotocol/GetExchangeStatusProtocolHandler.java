/*
 * Reports this app's status towards the exchange server as a JSON string. The reply covers online,
 * login and association state, the update host, GSSO and release flags, the current user, password
 * rules and inactivity timeout, admin and role flags, and whether any study is already stored.
 * Before collecting these values, processRequest may run a login handshake that blocks the calling
 * thread until it ends, so the login state read afterwards already includes its result. Any
 * exception is rethrown as ModelProtocolException.
 */
package com.zalrito.mobilitylab.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.consort.Consort;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;
import cc.alcina.framework.gwt.client.util.Async;

import com.zalrito.common.util.AppContext;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabInstanceProperties;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.motionstudio.properties.ApplicationPropertyManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

@Reflected
@Registration({ ModelProtocolHandler.class })
public class GetExchangeStatusProtocolHandler implements ModelProtocolHandler {
	@Override
	public ModelProtocol handlesRequest() {
		return ModelProtocol.get_exchange_status;
	}
	
	// This blocks only under ERT GSSO authentication when online, not logged in and not shutting
	// down. The latch is counted down by success callbacks: directly for an anonymous hello
	// response, or through handshakeFinishedCallback after handleLoggedIn. It is also counted down
	// when the hello call fails or the handshake consort publishes an error. await has no timeout,
	// so the method returns only after one of those paths.
	private void maybeLaunchPostGssoAuthHandshake() throws Exception {
		if (MobilityLabObjects.current().getErtConfiguration().isAuthenticateWithErtGsso()) {
			if (PermissionsManager.isOnline() && !PermissionsManager.get().isLoggedIn() && !Activator.isShuttingDown()) {
				// A count of one is enough: whichever path finishes first releases the waiter, and
				// further countDown calls on a latch already at zero have no effect.
				final CountDownLatch gssoLatch = new CountDownLatch(1);
				AsyncCallback handshakeFinishedCallback = Async.callbackBuilder().success(o -> {
					gssoLatch.countDown();
				}).failure(e -> gssoLatch.countDown()).build();
				TopicListener handshakeErrorListener = e -> gssoLatch.countDown();
				// The error listener is registered before the hello call starts, so an error
				// published during the handshake still releases the latch. The finally block
				// removes it even if await is interrupted.
				Registry.impl(HandshakeConsort.class).listenerDelta(Consort.TopicChannel.ERROR, handshakeErrorListener, true);
				PermissionsManager.get().setClientInstance(null);
				MxRemoteServiceAsync asyncCaller = Registry.impl(MxRemoteServiceAsync.class);
				asyncCaller.hello(Async.<LoginResponse> callbackBuilder().success(response -> {
					// A user name other than the anonymous one means the response carries a
					// signed-in user, so the handshake completes the login. An anonymous reply
					// ends the wait with the user still logged out.
					if (!Objects.equals(PermissionsManager.getAnonymousUserName(), response.getUser().getUserName())) {
						HandshakeConsort handshakeConsort = Registry.impl(HandshakeConsort.class);
						handshakeConsort.handleLoggedIn(response, handshakeFinishedCallback);
					} else {
						gssoLatch.countDown();
					}
				}).failure(e -> gssoLatch.countDown()).build());
				try {
					gssoLatch.await();
				} finally {
					Registry.impl(HandshakeConsort.class).listenerDelta(Consort.TopicChannel.ERROR, handshakeErrorListener, false);
				}
			}
		}
	}

	@Override
	public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
		try {
			maybeLaunchPostGssoAuthHandshake();
			boolean isOnline = false;
			boolean isLoggedIn = false;
			Map<String, Object> jsonMap = new HashMap<>();
			// The update host is taken as stored under remote_module_base_url and is passed
			// through without change.
			jsonMap.put("updateHost", MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url"));
			jsonMap.put("isAssociated", Activator.isAssociatedWithMobilityExchange());
			PermissionsManager.OnlineState onlineState = PermissionsManager.get().getOnlineState();
			// isOnline is true only for the ONLINE state; every other state reports false, and
			// isLoggedIn below follows the same rule for LOGGED_IN.
			if (onlineState == PermissionsManager.OnlineState.ONLINE) {
				isOnline = true;
			}
			// These property values are parsed with Boolean.valueOf, so a missing or unrecognised
			// value becomes false.
			jsonMap.put("requireGssoConnection", Boolean.valueOf(MobilityLabPropertyManager.getInstance().getPropertyValue("require_gsso_connection")));
			jsonMap.put("isAuthenticateWithErtGsso", MobilityLabObjects.current().getErtConfiguration().isAuthenticateWithErtGsso());
			jsonMap.put("researchRelease", Boolean.valueOf(ApplicationPropertyManager.getInstance().getPropertyValue("research_release")));
			jsonMap.put("isOnline", isOnline);
			PermissionsManager.LoginState loginState = PermissionsManager.get().getLoginState();
			if (loginState == PermissionsManager.LoginState.LOGGED_IN) {
				isLoggedIn = true;
			}
			jsonMap.put("isLoggedIn", isLoggedIn);
			ArrayList<Study> studies = new ArrayList<Study>();
			// Without an object store no collection is read, so dataAlreadyCollected is false.
			if (TransformManager.get().getObjectStore() != null) {
				studies.addAll(TransformManager.get().getCollection(Study.class));
			}
			jsonMap.put("dataAlreadyCollected", !studies.isEmpty());
			
			// The current user must be a MobilityLabUser for this cast to succeed. Its generated
			// map is the one the offline rule below modifies.
			MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
			jsonMap.put("user", user.generateJsonMap());
			// Password changes are unavailable while offline
			if (PermissionsManager.get().getOnlineState() == PermissionsManager.OnlineState.OFFLINE) {
				((Map) jsonMap.get("user")).put("changePasswordStatus", "NO");
			}
			
			// These defaults, empty strings and a timeout of 0, are sent when no instance
			// properties are available.
			String pswdGuidance = "";
			String pswdRegExJson = "";
			int userTimeout = 0;
			MobilityLabInstanceProperties instanceProperties = MobilityLabObjects.current()
					.getMobilityLabInstanceProperties();
			if (instanceProperties != null) {
				pswdGuidance = instanceProperties.getPasswordGuidance();
				pswdRegExJson = instanceProperties.getPasswordRegexObj();
				userTimeout = instanceProperties.getInactivityTimeout();
			}
			
			jsonMap.put("passwordGuidance", pswdGuidance);
			jsonMap.put("passwordRegExList", pswdRegExJson);
			jsonMap.put("userTimeout", userTimeout);
			
			jsonMap.put("isMXAdmin", PermissionsManager.get().isAdmin());
			// hasInstanceRole is true when the user belongs to at least one secondary group.
			jsonMap.put("hasInstanceRole", !user.getSecondaryGroups().isEmpty());
			jsonMap.put("isAsyncHardware", AppContext.isAsyncHardware());
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(jsonMap);
		} catch (Exception ex) {
			throw new ModelProtocolException("Unable to retrieve Mobility Exchange server status.", ex);
		}
	}
}
