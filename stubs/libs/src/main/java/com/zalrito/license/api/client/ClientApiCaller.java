// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.client;

import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ApiResultType;

/**
 * Sends requests to the licence server. The licence server cannot be had:
 * this stand-in answers in its place and always refuses - every request gets
 * the reply NO_LICENSES (no licence for the connected sensors), with the
 * machine id the request carried (a new one if it carried none), and never an
 * activation.
 */
public class ClientApiCaller {
	protected String send(ApiRequest request) throws Exception {
		ObjectNode reply = new ObjectMapper().createObjectNode();
		String clientMachineId = request.getClientMachineId() != null ? request.getClientMachineId()
				: UUID.randomUUID().toString();
		reply.put("client_machine_id", clientMachineId);
		reply.put("api_result", ApiResultType.NO_LICENSES.name());
		return reply.toString();
	}
}
