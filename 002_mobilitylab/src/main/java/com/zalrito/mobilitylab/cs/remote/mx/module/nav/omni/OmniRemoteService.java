/*
 * GWT RPC contract in which the client sends a query string and gets back an OmniResponse holding
 * suggestions.
 */
package com.zalrito.mobilitylab.cs.remote.mx.module.nav.omni;

import cc.alcina.framework.common.client.logic.permissions.WebMethod;

import com.google.gwt.user.client.rpc.RemoteService;

public interface OmniRemoteService  extends RemoteService {
	
	@WebMethod
	public OmniResponse omniRequest(String query);

}
