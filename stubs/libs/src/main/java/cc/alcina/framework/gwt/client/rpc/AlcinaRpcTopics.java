// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.rpc;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstanceExpiredException;
import cc.alcina.framework.common.client.util.Topic;

/**
 * Topics of the RPC layer: a server answer saying the client instance has
 * expired (listeners may mark the token handled).
 */
public class AlcinaRpcTopics {
	public static final Topic<ClientInstanceExpiredExceptionToken> topicClientInstanceExpiredException = Topic
			.create();

	public static class ClientInstanceExpiredExceptionToken {
		public ClientInstanceExpiredException exception;

		public boolean handled;
	}
}
