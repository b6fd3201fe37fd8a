// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.search.quick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;

/**
 * The entities a quick search found.
 */
public class QuickSearchResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<EntityLocator> results = new ArrayList<>();

	public List<EntityLocator> getResults() {
		return this.results;
	}

	public void setResults(List<EntityLocator> results) {
		this.results = results;
	}
}
