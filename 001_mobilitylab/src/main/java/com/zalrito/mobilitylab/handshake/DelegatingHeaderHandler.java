/*
 * Wraps another DefaultSessionManager, forwarding every overridden call to it, and adds one check
 * once response headers are handled. When the server sets a non-blank client-instance-expired
 * header, it publishes a token carrying a new ClientInstanceExpiredException on the Alcina RPC
 * topic so listeners can react. Listeners may mark the token handled; either way the method
 * returns normally.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstanceExpiredException;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.rpc.AlcinaRpcTopics;

import com.gdevelop.gwt.syncrpc.CookieManager;
import com.gdevelop.gwt.syncrpc.CredentialsManager;
import com.gdevelop.gwt.syncrpc.DefaultSessionManager;
import com.google.gwt.user.server.rpc.SerializationPolicy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DelegatingHeaderHandler extends DefaultSessionManager {
		/**
		 * The delegate that does the real session work; it must be non-null, since every override
		 * dereferences it.
		 */
		private DefaultSessionManager sessionManager;

		public DelegatingHeaderHandler(DefaultSessionManager sessionManager){
			this.sessionManager = sessionManager;			
		}
		
		@Override
		public CookieManager getCookieManager() {
			return sessionManager.getCookieManager();
		}

		@Override
		public SerializationPolicy getSerializationPolicy(
				String SERIALIZATIONPOLICY_URL) {
			return sessionManager.getSerializationPolicy(SERIALIZATIONPOLICY_URL);
		}

		@Override
		public void handleResponseHeaders(HttpURLConnection connection)
				throws IOException {
			// The delegate processes headers first, so the expiry check runs only if that step
			// does not throw.
			sessionManager.handleResponseHeaders(connection);
			// Any non-blank header value counts as expired; an absent or blank one skips the
			// notification.
			if(Ax.notBlank(connection.getHeaderField("X-ALCINA-CLIENT-INSTANCE-EXPIRED"))){
				AlcinaRpcTopics.ClientInstanceExpiredExceptionToken token =
						new AlcinaRpcTopics.ClientInstanceExpiredExceptionToken();
				token.exception = new ClientInstanceExpiredException();
				AlcinaRpcTopics.topicClientInstanceExpiredException.publish(token);
				if (token.handled){
					return;
				}
				
			}
		}

		@Override
		public void login(URL url) throws Exception {
			sessionManager.login(url);
		}

		@Override
		public HttpURLConnection openConnection(URL url) throws Exception {
			return sessionManager.openConnection(url);
		}

		@Override
		public void setCredentialsManager(CredentialsManager credentialsManager) {
			sessionManager.setCredentialsManager(credentialsManager);
		}

		@Override
		public void setSerializationPolicyMap(
				Map<String, SerializationPolicy> SERIALIZATIONPOLICY_MAP) {
			sessionManager.setSerializationPolicyMap(SERIALIZATIONPOLICY_MAP);
		}
	}
