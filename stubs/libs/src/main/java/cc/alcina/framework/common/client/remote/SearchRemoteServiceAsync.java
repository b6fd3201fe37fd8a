// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestBox;

/**
 * Asynchronous form of SearchRemoteService (searchModel comes from
 * DomainStoreDataProvider.SearchModelPerformer).
 */
public interface SearchRemoteServiceAsync {
	void getForClass(String className, long id,
			AsyncCallback<ModelSearchResults> callback);

	void suggest(BoundSuggestBox.BoundSuggestOracleRequest request,
			AsyncCallback<SuggestOracle.Response> callback);
}
