/*
 * Registered as the RpcDeserialiser singleton, this class decodes payloads through the
 * RemoteServiceInvocationHandler behind the registered MxRemoteServiceAsync proxy, which decodes
 * the payload and passes the result to the callback. The service lookup hooks are not supported
 * and throw.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.persistence.client.RpcDeserialiser;

import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.gdevelop.gwt.syncrpc.RemoteServiceInvocationHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import java.lang.reflect.Proxy;

@Reflected
@Registration.Singleton(value = RpcDeserialiser.class)
public class MobilityLabRcpDeserialiser extends RpcDeserialiser {

	protected void callServiceInstance(ServiceDefTarget service,
			Class resultClass, AsyncCallback callback) {
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> void deserialize(Class<T> clazz, String payload,
			AsyncCallback<T> callback) {
		// The registered MxRemoteServiceAsync must be a java.lang.reflect.Proxy whose handler is a
		// RemoteServiceInvocationHandler. Otherwise getInvocationHandler throws
		// IllegalArgumentException, or the cast throws ClassCastException.
		RemoteServiceInvocationHandler handler = (RemoteServiceInvocationHandler) Proxy
				.getInvocationHandler(Registry.impl(MxRemoteServiceAsync.class));
		handler.deserializePayload(clazz, payload, callback);
	}

	protected ServiceDefTarget getAsyncService(Class clazz) {
		throw new UnsupportedOperationException();
	}
}
