/*
 * Supplies the MobilityLab remote service in two roles: the registry's singleton async provider
 * and the factory for the MobilityLab and common async service points. Each request for an
 * instance builds a new endpoint. It then sets or clears the client-instance id and auth headers
 * on the sync proxy's static header map, so later calls carry the stored identity. Whether the
 * endpoint is a remote proxy or the local implementation depends on the remote_module_base_url
 * property, which is read again at each creation. The last endpoint built is also kept in a field.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation.ImplementationType;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocations;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsyncProvider;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.rpc.AlcinaRpcRequestBuilder;

import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.remote.MobilityLabRemoteServiceAsync;
import com.zalrito.motionstudio.util.WorkspaceUtil;
import com.gdevelop.gwt.syncrpc.AutoSyncProxy;
import com.gdevelop.gwt.syncrpc.RemoteServiceSyncProxy;

import java.io.File;
import java.util.Map;

/**
 * The class is registered three times, once as the singleton provider and twice as a factory, so
 * lookups of either service interface end up in create.
 */
@RegistryLocations({
	@RegistryLocation(registryPoint = CommonRemoteServiceAsyncProvider.class,
								priority = 50, implementationType = ImplementationType.SINGLETON),
								@RegistryLocation(registryPoint = MobilityLabRemoteServiceAsync.class, 
				priority = 50, implementationType = ImplementationType.FACTORY),
	@RegistryLocation(registryPoint = CommonRemoteServiceAsync.class, 
				priority = 50, implementationType = ImplementationType.FACTORY)
})
@ClientInstantiable
public class MobilityLabRemoteServiceAsyncProviderRcp
		extends
		CommonRemoteServiceAsyncProvider<MobilityLabRemoteServiceAsync> implements Registry.RegistryFactory<MobilityLabRemoteServiceAsync> {
	
	
	// Returns a new builder on each call, so no builder state is shared between requests.
	public AlcinaRpcRequestBuilder getRequestBuilder() {
		return new AlcinaRpcRequestBuilder();
	}
	

	// Both class arguments are ignored: every requested service type gets the endpoint that
	// getServiceInstance builds, with the headers already applied.
	@Override
	public MobilityLabRemoteServiceAsync create(Class<? extends MobilityLabRemoteServiceAsync> clazz, Class targetClass) {
		MobilityLabRemoteServiceAsync serviceCall = this.getServiceInstance();
		return serviceCall;
	}

	// Holds the most recently created endpoint; each createAndIntialiseEndpoint call overwrites
	// it, and no call reads it back.
	private MobilityLabRemoteServiceAsync service = null;

	// remote proxy when a base url is configured, otherwise (or on failure) the local service
	@Override
	protected MobilityLabRemoteServiceAsync createAndIntialiseEndpoint() {		
		if (CommonUtils.isNotNullOrEmpty(MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url"))){
			try {
				// The path handed to the proxy for saving its serialization policy is a fixed file
				// name in the workspace directory.
				String policyFileSavePath = WorkspaceUtil.getWorkspacePath()+File.separator+"autoSyncProxy.ser";
				// The module path is appended to the configured base URL, so a base of B gives
				// B/com.zalrito.mobilitylab.MobilityLabClient/, and the service path
				// /mobilityLabService.do is passed separately.
				service  = (MobilityLabRemoteServiceAsync) AutoSyncProxy.getProxyInstance(MobilityLabRemoteServiceAsync.class,
					MobilityLabPropertyManager.getInstance().getPropertyValue("remote_module_base_url")+"/com.zalrito.mobilitylab.MobilityLabClient/", "/mobilityLabService.do",true,"policyNames.html",policyFileSavePath);
			} catch (Exception e) {
				// Any exception while building the proxy is printed, and the code falls back to
				// the local implementation so the caller still gets an endpoint.
				e.printStackTrace();
				service = new MobilityLabRcpRemoteServiceAsyncLocal();
			}
		}else {
			service = new MobilityLabRcpRemoteServiceAsyncLocal();
		}		
	return service;	
	}
	
	@Override
	public MobilityLabRemoteServiceAsync getServiceInstance(){
		// A new endpoint is created on every call, so a change to the base URL property takes
		// effect at the next lookup.
		MobilityLabRemoteServiceAsync endpoint = createAndIntialiseEndpoint();		
		String savedClId=MobilityLabPropertyManager.getInstance().getPropertyValue("X-ALCINA-CLIENT-INSTANCE-ID");
		// The header map is static on RemoteServiceSyncProxy, so these changes reach every sync
		// proxy in the process, not only this endpoint.
		Map<String,String> headers = RemoteServiceSyncProxy.headers;
		// An empty stored id removes both headers so that no earlier identity is sent; otherwise
		// the id and its auth value are copied from the stored properties.
		if(savedClId.isEmpty()){
			headers.remove("X-ALCINA-CLIENT-INSTANCE-ID");
			headers.remove("X-ALCINA-CLIENT-INSTANCE-AUTH");
		}else{
			headers.put("X-ALCINA-CLIENT-INSTANCE-ID", savedClId);
			headers.put("X-ALCINA-CLIENT-INSTANCE-AUTH", MobilityLabPropertyManager.getInstance().getPropertyValue("X-ALCINA-CLIENT-INSTANCE-AUTH"));
		}		
		
		return endpoint;
	}
	
}
