// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.search.quick;

import java.io.Serializable;

/**
 * A quick (omnibox) search: the text typed and how many results to return.
 */
public class QuickSearchRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String query;

	private int maxResults = 10;

	public int getMaxResults() {
		return this.maxResults;
	}

	public String getQuery() {
		return this.query;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
