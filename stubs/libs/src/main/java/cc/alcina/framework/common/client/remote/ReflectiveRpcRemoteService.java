// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * A call whose method and arguments travel as one encoded payload; the
 * result comes back encoded the same way.
 */
public interface ReflectiveRpcRemoteService extends RemoteService {
	String callRpc(String encodedRpcPayload);
}
