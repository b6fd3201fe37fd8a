/*
 * Callback form of OmniRemoteService, in which the OmniResponse reaches the AsyncCallback instead
 * of being returned.
 */
package com.zalrito.mobilitylab.cs.remote.mx.module.nav.omni;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface OmniRemoteServiceAsync  {
	
	public void omniRequest(String q, AsyncCallback<OmniResponse> callback);

}
