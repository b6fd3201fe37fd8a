/*
 * Implements MxRemoteServiceAsync with no server behind it, and is the endpoint the provider falls
 * back to. Each method either has an empty body that returns at once without touching its
 * callback, or throws UnsupportedOperationException.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.csobjects.KnownsDelta;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.common.client.module.login.LoginRequest;
import cc.alcina.framework.gwt.client.entity.search.quick.QuickSearchRequest;
import cc.alcina.framework.gwt.client.entity.search.quick.QuickSearchResponse;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestBox;

import com.zalrito.mobilitylab.cs.auth.AppState;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

public class MxRcpRemoteServiceAsyncLocal extends MobilityLabRcpRemoteServiceAsyncLocal
		implements MxRemoteServiceAsync {
	public void getUploadStatusHtml(AsyncCallback<String> callback) {
	}

	public void getClusterStatusHtml(AsyncCallback<String> callback) {
	}

	/**
	 * A login attempt receives no LoginResponse, and the callback is left untouched.
	 */
	public void login(LoginRequest loginRequest,
			AsyncCallback<LoginResponse> callback) {
	}

	public void callRpc(String encodedRpcPayload,
			AsyncCallback<String> callback) {
	}

	@Override
	public void getGssoLoginUrl(AppState state, AsyncCallback<String> callback) {
		// The exception reaches the caller synchronously rather than through callback.onFailure.
		throw new UnsupportedOperationException();
	}

	public void getGssoLogoutUrl(AppState state, AsyncCallback<String> callback) {
		throw new UnsupportedOperationException();
	}

	/**
	 * lastTransformRequestId is not read; the call fails before using it.
	 */
	public void getKnownsDelta(long lastTransformRequestId, AsyncCallback<KnownsDelta> callback) {
		throw new UnsupportedOperationException();
	}

	public void searchModel(BindableSearchDefinition def,
			AsyncCallback<ModelSearchResults> callback) {
		throw new UnsupportedOperationException();
	}

	public void suggest(BoundSuggestBox.BoundSuggestOracleRequest request,
			AsyncCallback<SuggestOracle.Response> asyncCallback) {
	}

	public void getForClass(String className, long id,
			AsyncCallback<ModelSearchResults> asyncCallback) {
	}

	public void quickSearch(QuickSearchRequest quickSearchRequest,
			AsyncCallback<QuickSearchResponse> asyncCallback) {
		// quickSearch fails like the lookups above, whereas suggest and getForClass return
		// silently.
		throw new UnsupportedOperationException();
	}

	@Override
	public void getTrialOversightReport(long studyId, AsyncCallback<String> callback) {
	}

	@Override
	public void getProjectDesignSpecification(long studyId, AsyncCallback<String> callback) {
	}
}
