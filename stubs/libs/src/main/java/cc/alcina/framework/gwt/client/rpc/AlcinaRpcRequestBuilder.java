// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.rpc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers every RPC request of this client carries (e.g. the client
 * instance id and auth).
 */
public class AlcinaRpcRequestBuilder {
	private final Map<String, String> headers = new LinkedHashMap<>();

	public Map<String, String> getHeaders() {
		return this.headers;
	}

	public AlcinaRpcRequestBuilder header(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
