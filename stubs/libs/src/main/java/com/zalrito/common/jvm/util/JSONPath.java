// Stand-in for the maker's library class com.zalrito.common.jvm.util.JSONPath (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.IOException;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A dot-separated path of object keys ("eng.someKey.Severity") read from JSON text with Jackson.
 * A scalar at the path comes back as its text (true gives "true"), an object or array as its JSON;
 * a missing key or JSON null gives an empty Optional; text that is no JSON throws the parser's
 * IOException.
 */
public class JSONPath {
	private static final ObjectMapper mapper = new ObjectMapper();

	private final String[] keys;

	public JSONPath(String path) {
		this.keys = path.split("\\.");
	}

	public Optional<String> getWithin(String json) throws IOException {
		if (json == null) {
			return Optional.empty();
		}
		JsonNode node = mapper.readTree(json);
		for (String key : keys) {
			if (node == null || !node.isObject()) {
				return Optional.empty();
			}
			node = node.get(key);
		}
		if (node == null || node.isNull() || node.isMissingNode()) {
			return Optional.empty();
		}
		return Optional.of(node.isValueNode() ? node.asText() : node.toString());
	}
}
