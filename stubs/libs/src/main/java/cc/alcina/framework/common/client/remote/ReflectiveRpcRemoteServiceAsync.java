// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous form of ReflectiveRpcRemoteService.
 */
public interface ReflectiveRpcRemoteServiceAsync {
	void callRpc(String encodedRpcPayload, AsyncCallback<String> callback);
}
