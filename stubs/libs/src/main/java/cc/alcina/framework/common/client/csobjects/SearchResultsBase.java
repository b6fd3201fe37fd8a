// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * One page of the results of a search: the results, the page number, the
 * number of results over all pages and the definition searched.
 */
public class SearchResultsBase<B> implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<B> results = new ArrayList<>();

	private int pageNumber;

	private int totalResultCount;

	private SearchDefinition searchDefinition;

	public int getPageNumber() {
		return this.pageNumber;
	}

	public List<B> getResults() {
		return this.results;
	}

	public SearchDefinition getSearchDefinition() {
		return this.searchDefinition;
	}

	public int getTotalResultCount() {
		return this.totalResultCount;
	}

	/**
	 * The number of pages (at least one).
	 */
	public int pageCount() {
		int perPage = searchDefinition == null
				? SearchDefinition.DEFAULT_RESULTS_PER_PAGE
				: Math.max(1, searchDefinition.getResultsPerPage());
		return Math.max(1, (totalResultCount + perPage - 1) / perPage);
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setResults(List<B> results) {
		this.results = results;
	}

	public void setSearchDefinition(SearchDefinition searchDefinition) {
		this.searchDefinition = searchDefinition;
	}

	public void setTotalResultCount(int totalResultCount) {
		this.totalResultCount = totalResultCount;
	}
}
