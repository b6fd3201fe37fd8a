/*
 * Supplies the MxRemoteServiceAsync used by the registry. Through two nested factories it also
 * supplies the MobilityLab and common service types, which resolve to the same object. Each lookup
 * builds a fresh endpoint: a synchronous RPC proxy when a remote base URL is configured, or
 * otherwise, and on any setup error, an MxRcpRemoteServiceAsyncLocal. It then rewrites the static
 * header map shared by the sync proxies, taking client-instance credentials either from saved
 * properties or from the PermissionsManager client instance.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.common.client.remote.RemoteServiceProvider;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.rpc.AlcinaRpcRequestBuilder;

import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.remote.MobilityLabRemoteServiceAsync;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.gdevelop.gwt.syncrpc.AutoSyncProxy;
import com.gdevelop.gwt.syncrpc.DefaultSessionManager;
import com.gdevelop.gwt.syncrpc.RemoteServiceInvocationHandler;
import com.gdevelop.gwt.syncrpc.RemoteServiceSyncProxy;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

@Reflected
@Registration(value = MxRemoteServiceAsync.class, priority = Registration.Priority.APP, implementation = Registration.Implementation.FACTORY)
public class MxRemoteServiceAsyncProviderRcp extends RemoteServiceProvider<MxRemoteServiceAsync>
		implements Registry.RegistryFactory<MxRemoteServiceAsync> {
	/**
	 * Casts whatever the Mx registration returns, so that object must also implement this
	 * interface.
	 */
	@Reflected
	@Registration(value = MobilityLabRemoteServiceAsync.class, priority = Registration.Priority.APP, implementation = Registration.Implementation.FACTORY)
	public static class MobilityLabRemoteServiceAsyncProviderFactory implements Registry.RegistryFactory<MobilityLabRemoteServiceAsync> {
		@Override
		public MobilityLabRemoteServiceAsync impl() {
			return (MobilityLabRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class);
		}
	}

	/**
	 * Same delegation as above, for the common service type.
	 */
	@Reflected
	@Registration(value = CommonRemoteServiceAsync.class, priority = Registration.Priority.APP, implementation = Registration.Implementation.FACTORY)
	public static class CommonRemoteServiceAsyncProviderFactory implements Registry.RegistryFactory<CommonRemoteServiceAsync> {
		@Override
		public CommonRemoteServiceAsync impl() {
			return (CommonRemoteServiceAsync) Registry.impl(MxRemoteServiceAsync.class);
		}
	}

	/**
	 * Holds the most recently built endpoint and is overwritten on every
	 * createAndIntialiseEndpoint call.
	 */
	private MxRemoteServiceAsync service = null;

	@Override
	protected MxRemoteServiceAsync createAndIntialiseEndpoint() {
		if (CommonUtils.isNotNullOrEmpty(
				MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url"))) {
			try {
				String policyFileSavePath = WorkspaceUtil.getWorkspacePath() + File.separator + "autoSyncProxy.ser";
				// The endpoint URL is the configured base plus a fixed module path; the service
				// path and the policy names file are passed separately, and the policy file is
				// saved in the workspace as autoSyncProxy.ser.
				service = (MxRemoteServiceAsync) AutoSyncProxy.getProxyInstance(MxRemoteServiceAsync.class,
						MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url")
								+ "/com.ert.wearables.mx.MxClient/",
						"/mobilityLabService.do",
						true, "policyNames.html", policyFileSavePath);
				// Reflection reaches the handler's private connectionManager field; if the field
				// is missing or is not a DefaultSessionManager, the catch below falls back to the
				// local service.
				RemoteServiceInvocationHandler handler = (RemoteServiceInvocationHandler) Proxy
						.getInvocationHandler(service);
				// swap the proxy's connection manager for one that adds the shared headers
				Field field = handler.getClass().getDeclaredField("connectionManager");
				field.setAccessible(true);
				DefaultSessionManager sessionManager = (DefaultSessionManager) field.get(handler);
				field.set(handler, new DelegatingHeaderHandler(sessionManager));
			} catch (Exception e) {
				// Any failure during proxy setup is printed and replaced by the local
				// implementation, so the returned endpoint is never null.
				e.printStackTrace();
				service = new MxRcpRemoteServiceAsyncLocal();
			}
		} else {
			service = new MxRcpRemoteServiceAsyncLocal();
		}
		return service;
	}

	public AlcinaRpcRequestBuilder getRequestBuilder() {
		return new AlcinaRpcRequestBuilder();
	}

	@Override
	public MxRemoteServiceAsync getServiceInstance() {
		// A new endpoint is built on each call, before the headers are set.
		MxRemoteServiceAsync endpoint = createAndIntialiseEndpoint();
		// RemoteServiceSyncProxy.headers is static, so clearing it changes the headers seen by
		// every sync proxy, not just this endpoint.
		Map<String, String> headers = RemoteServiceSyncProxy.headers;
		headers.clear();
		headers.put("HEADER_CLIENT_ML", "true");
		// TODO: Revise the following code
		if (MobilityLabObjects.getProvider() == null
				|| !MobilityLabObjects.current().getErtConfiguration().isAuthenticateWithErtGsso()) {
			String savedClId = MobilityLabPropertyManager.getInstance().getPropertyValue("X-ALCINA-CLIENT-INSTANCE-ID");
			// An empty saved id leaves both client-instance headers absent.
			if (savedClId.isEmpty()) {
				headers.remove("X-ALCINA-CLIENT-INSTANCE-ID");
				headers.remove("X-ALCINA-CLIENT-INSTANCE-AUTH");
			} else {
				headers.put("X-ALCINA-CLIENT-INSTANCE-ID", savedClId);
				headers.put("X-ALCINA-CLIENT-INSTANCE-AUTH",
						MobilityLabPropertyManager.getInstance().getPropertyValue("X-ALCINA-CLIENT-INSTANCE-AUTH"));
			}
		} else {
			ClientInstance clientInstance = PermissionsManager.get().getClientInstance();
			// With no client instance yet, only HEADER_CLIENT_ML is sent.
			if (clientInstance != null) {
				headers.put("X-ALCINA-CLIENT-INSTANCE-ID", String.valueOf(clientInstance.getId()));
				headers.put("X-ALCINA-CLIENT-INSTANCE-AUTH", clientInstance.getAuth().toString());
			}
		}
		return endpoint;
	}

	/**
	 * Registry factory entry point; every resolution through this factory goes through
	 * getServiceInstance.
	 */
	@Override
	public MxRemoteServiceAsync impl() {
		return getServiceInstance();
	}
}
