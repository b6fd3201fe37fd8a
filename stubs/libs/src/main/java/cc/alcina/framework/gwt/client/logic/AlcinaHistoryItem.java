// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state held in a history token: named string parameters. The token form
 * is "key1=value1&key2=value2" with URL-encoded keys and values.
 */
public class AlcinaHistoryItem {
	private final Map<String, String> parameters = new LinkedHashMap<>();

	public Map<String, String> getParameters() {
		return this.parameters;
	}

	public String getStringParameter(String key) {
		return parameters.get(key);
	}

	/**
	 * Replaces the parameters with those of the token; a part without '='
	 * gives a parameter with the empty value.
	 */
	public void parseToken(String token) {
		parameters.clear();
		if (token == null || token.isEmpty()) {
			return;
		}
		for (String part : token.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int idx = part.indexOf('=');
			String key = idx == -1 ? part : part.substring(0, idx);
			String value = idx == -1 ? "" : part.substring(idx + 1);
			parameters.put(decode(key), decode(value));
		}
	}

	/**
	 * Sets the parameter to String.valueOf(value); null removes it.
	 */
	public void setParameter(String key, Object value) {
		if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, String.valueOf(value));
		}
	}

	public String toTokenString() {
		StringBuilder builder = new StringBuilder();
		parameters.forEach((key, value) -> {
			if (builder.length() > 0) {
				builder.append("&");
			}
			builder.append(encode(key));
			builder.append("=");
			builder.append(encode(value));
		});
		return builder.toString();
	}

	@Override
	public String toString() {
		return toTokenString();
	}

	private String decode(String string) {
		return URLDecoder.decode(string, StandardCharsets.UTF_8);
	}

	private String encode(String string) {
		return URLEncoder.encode(string, StandardCharsets.UTF_8);
	}
}
