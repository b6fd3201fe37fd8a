// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.ui.SuggestOracle;

import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.gwt.client.gwittir.widget.BoundSuggestBox;

/**
 * Searches over bindable models: by definition, one object by class and id,
 * and suggestions for a suggest box.
 */
public interface SearchRemoteService extends RemoteService {
	ModelSearchResults getForClass(String className, long id);

	ModelSearchResults searchModel(BindableSearchDefinition def);

	SuggestOracle.Response
			suggest(BoundSuggestBox.BoundSuggestOracleRequest request);
}
