// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.view;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.domain.search.BindableSearchDefinition;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;

/**
 * Supplies the rows of a client table from searches run by a
 * SearchModelPerformer (the remote service).
 */
public class DomainStoreDataProvider {
	/**
	 * Runs a search over bindable models and hands back the results.
	 */
	public interface SearchModelPerformer {
		void searchModel(BindableSearchDefinition definition,
				AsyncCallback<ModelSearchResults> callback);
	}
}
