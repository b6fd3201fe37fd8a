// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import cc.alcina.framework.gwt.client.rpc.AlcinaRpcRequestBuilder;

/**
 * Makes the endpoint (the async service object) a client calls: an app says
 * how (createAndIntialiseEndpoint); getServiceInstance gives a ready one.
 */
public abstract class RemoteServiceProvider<T> {
	public AlcinaRpcRequestBuilder getRequestBuilder() {
		return new AlcinaRpcRequestBuilder();
	}

	public T getServiceInstance() {
		return createAndIntialiseEndpoint();
	}

	protected abstract T createAndIntialiseEndpoint();
}
