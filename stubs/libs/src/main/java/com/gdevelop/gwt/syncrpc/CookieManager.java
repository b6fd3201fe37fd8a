// Stand-in for the gwt-syncproxy class of this name (not served by Maven Central): written from its callers in this project.
package com.gdevelop.gwt.syncrpc;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies servers set and sends them back (JDK cookie store).
 */
public class CookieManager {
	private final java.net.CookieManager cookies = new java.net.CookieManager(
			null, CookiePolicy.ACCEPT_ALL);

	/**
	 * Adds the stored cookies for the connection's URL to its request.
	 */
	public void addCookies(HttpURLConnection connection) throws IOException {
		Map<String, List<String>> headers = cookies.get(uri(connection),
				Map.of());
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				connection.setRequestProperty(entry.getKey(),
						String.join("; ", entry.getValue()));
			}
		}
	}

	public java.net.CookieStore getCookieStore() {
		return cookies.getCookieStore();
	}

	/**
	 * Stores the cookies the response sets.
	 */
	public void storeCookies(HttpURLConnection connection) throws IOException {
		cookies.put(uri(connection), connection.getHeaderFields());
	}

	private URI uri(HttpURLConnection connection) throws IOException {
		try {
			return connection.getURL().toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
