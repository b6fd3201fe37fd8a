// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a URL from host (with scheme, e.g. "https://example.com"), path and
 * query-string parameters. Parameter names and values are URL-encoded.
 */
public class UrlBuilder {
	private String host = "";

	private String path = "";

	private final List<String[]> queryParameters = new ArrayList<>();

	/**
	 * host + path + "?" + name=value pairs joined by "&"; a null value gives
	 * "name=". For host "https://a.com/", path "api" and parameter (q, "a b"):
	 * "https://a.com/api?q=a+b".
	 */
	public String build() {
		StringBuilder builder = new StringBuilder();
		String host = this.host;
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		builder.append(host);
		if (!path.isEmpty()) {
			if (!path.startsWith("/")) {
				builder.append("/");
			}
			builder.append(path);
		}
		for (int idx = 0; idx < queryParameters.size(); idx++) {
			String[] parameter = queryParameters.get(idx);
			builder.append(idx == 0 ? "?" : "&");
			builder.append(encode(parameter[0]));
			builder.append("=");
			builder.append(encode(parameter[1]));
		}
		return builder.toString();
	}

	public UrlBuilder host(String host) {
		this.host = host == null ? "" : host;
		return this;
	}

	public UrlBuilder path(String path) {
		this.path = path == null ? "" : path;
		return this;
	}

	public UrlBuilder qsParam(String name, String value) {
		queryParameters.add(new String[] { name, value });
		return this;
	}

	@Override
	public String toString() {
		return build();
	}

	private String encode(String string) {
		return string == null ? ""
				: URLEncoder.encode(string, StandardCharsets.UTF_8);
	}
}
