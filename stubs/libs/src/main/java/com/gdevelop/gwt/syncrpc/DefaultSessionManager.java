// Stand-in for the gwt-syncproxy class of this name (not served by Maven Central): written from its callers in this project.
package com.gdevelop.gwt.syncrpc;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gwt.user.server.rpc.SerializationPolicy;

/**
 * The session of the sync proxies with a server: opens the connections
 * (with the shared headers of RemoteServiceSyncProxy, the session's cookies,
 * basic authentication once login was called with credentials, and the
 * socket timeout) and takes in the cookies of each response.
 */
public class DefaultSessionManager {
	private CookieManager cookieManager = new CookieManager();

	private CredentialsManager credentialsManager;

	private Map<String, SerializationPolicy> serializationPolicyMap = new LinkedHashMap<>();

	private String authorization;

	public CookieManager getCookieManager() {
		return this.cookieManager;
	}

	public SerializationPolicy getSerializationPolicy(
			String SERIALIZATIONPOLICY_URL) {
		return serializationPolicyMap.get(SERIALIZATIONPOLICY_URL);
	}

	public void handleResponseHeaders(HttpURLConnection connection)
			throws IOException {
		cookieManager.storeCookies(connection);
	}

	/**
	 * With credentials, later connections authenticate with them (basic).
	 */
	public void login(URL url) throws Exception {
		if (credentialsManager != null) {
			String pair = credentialsManager.getUsername() + ":"
					+ credentialsManager.getPassword();
			authorization = "Basic " + Base64.getEncoder()
					.encodeToString(pair.getBytes(StandardCharsets.UTF_8));
		}
	}

	public HttpURLConnection openConnection(URL url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		int timeoutMillis = RemoteServiceSyncProxy.socketTimeout * 1000;
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		synchronized (RemoteServiceSyncProxy.headers) {
			for (Map.Entry<String, String> header : RemoteServiceSyncProxy.headers
					.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		cookieManager.addCookies(connection);
		return connection;
	}

	public void setCredentialsManager(CredentialsManager credentialsManager) {
		this.credentialsManager = credentialsManager;
	}

	public void setSerializationPolicyMap(
			Map<String, SerializationPolicy> SERIALIZATIONPOLICY_MAP) {
		this.serializationPolicyMap = SERIALIZATIONPOLICY_MAP;
	}
}
