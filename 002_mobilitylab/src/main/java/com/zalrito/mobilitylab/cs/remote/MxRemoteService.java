/*
 * Widens MobilityLabRemoteService into one service that also takes in the login, search and
 * reflective RPC interfaces. It adds calls for cluster and upload status as HTML strings, quick
 * search, a per-trial KnownsDelta, and login and logout URLs built from an AppState. Three
 * inherited methods are restated with @Override, keeping their signatures checked against the
 * superinterfaces.
 */
package com.zalrito.mobilitylab.cs.remote;

import cc.alcina.framework.common.client.csobjects.KnownsDelta;
import cc.alcina.framework.common.client.csobjects.WebException;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.publication.request.PublicationResult;
import cc.alcina.framework.common.client.remote.LoginRemoteService;
import cc.alcina.framework.common.client.remote.ReflectiveRpcRemoteService;
import cc.alcina.framework.common.client.remote.SearchRemoteService;
import cc.alcina.framework.gwt.client.entity.search.quick.QuickSearchRequest;
import cc.alcina.framework.gwt.client.entity.search.quick.QuickSearchResponse;

import com.zalrito.mobilitylab.cs.auth.AppState;

public interface MxRemoteService extends MobilityLabRemoteService, 
		LoginRemoteService, SearchRemoteService, ReflectiveRpcRemoteService
{
	public String getClusterStatusHtml();
	
	String getUploadStatusHtml();
	
	QuickSearchResponse quickSearch(QuickSearchRequest request);
	
	public KnownsDelta getKnownsDelta (long trialId);

	@Override
	public String getProjectDesignSpecification(long trialId);

	@Override
	public String getTrialOversightReport(long trialId);

	@Override
	public PublicationResult publish(ContentRequestBase<? extends ContentDefinition> request)
			throws WebException;

	/**
	 * Both URL calls send the caller's AppState to the server and get the URL back as a plain
	 * String.
	 */
	String getGssoLoginUrl(AppState state);
	
	String getGssoLogoutUrl(AppState state);

}
