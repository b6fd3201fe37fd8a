/*
 * Asynchronous client counterpart of MxRemoteService: it extends MobilityLabRemoteServiceAsync
 * along with the login, search and reflective RPC async interfaces. For each method
 * MxRemoteService adds, it declares the void, callback-taking partner that GWT requires. It also
 * extends DomainStoreDataProvider.SearchModelPerformer, so a proxy of this type can be passed
 * wherever that type is expected.
 */
package com.zalrito.mobilitylab.cs.remote;

import cc.alcina.framework.common.client.csobjects.KnownsDelta;
import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.publication.request.PublicationResult;
import cc.alcina.framework.common.client.remote.LoginRemoteServiceAsync;
import cc.alcina.framework.common.client.remote.ReflectiveRpcRemoteServiceAsync;
import cc.alcina.framework.common.client.remote.SearchRemoteServiceAsync;
import cc.alcina.framework.gwt.client.entity.search.quick.QuickSearchRequest;
import cc.alcina.framework.gwt.client.entity.search.quick.QuickSearchResponse;
import cc.alcina.framework.gwt.client.entity.view.DomainStoreDataProvider;

import com.zalrito.mobilitylab.cs.auth.AppState;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface MxRemoteServiceAsync extends MobilityLabRemoteServiceAsync, DomainStoreDataProvider.SearchModelPerformer,
		LoginRemoteServiceAsync, SearchRemoteServiceAsync, ReflectiveRpcRemoteServiceAsync
{
	public void getKnownsDelta (long trialId, AsyncCallback<KnownsDelta> callback);
	
	void getClusterStatusHtml(AsyncCallback<String> callback);

	void getUploadStatusHtml(AsyncCallback<String> callback);

	void quickSearch(QuickSearchRequest request,
			AsyncCallback<QuickSearchResponse> callback);

	@Override
	void getProjectDesignSpecification(long trialId,
			AsyncCallback<String> callback);

	@Override
	void getTrialOversightReport(long trialId, AsyncCallback<String> callback);

	@Override
	void publish(ContentRequestBase<? extends ContentDefinition> rq,
			AsyncCallback<PublicationResult> callback);

	/**
	 * The parameter is named appState here and state on the synchronous side; only the AppState
	 * type matters when GWT pairs the methods.
	 */
	void getGssoLoginUrl(AppState appState, AsyncCallback<String> callback);
	
	void getGssoLogoutUrl(AppState appState, AsyncCallback<String> callback);

	/**
	 * Takes a BindableSearchDefinition and delivers the ModelSearchResults to the callback.
	 */
	void searchModel(BindableSearchDefinition definition,
			AsyncCallback<ModelSearchResults> callback);

}
