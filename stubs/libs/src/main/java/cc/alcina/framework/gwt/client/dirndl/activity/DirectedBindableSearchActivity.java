// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.activity;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.search.ModelSearchResults;
import cc.alcina.framework.gwt.client.place.BindablePlace;

/**
 * Shows the search results of a bindable place.
 */
public class DirectedBindableSearchActivity<P extends BindablePlace, B extends Bindable>
		extends DirectedActivity<P> {
	private ModelSearchResults<B> searchResults;

	public ModelSearchResults<B> getSearchResults() {
		return this.searchResults;
	}

	public void setSearchResults(ModelSearchResults<B> searchResults) {
		this.searchResults = searchResults;
	}
}
