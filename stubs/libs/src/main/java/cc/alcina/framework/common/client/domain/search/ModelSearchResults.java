// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cc.alcina.framework.common.client.csobjects.Bindable;

/**
 * The results of a search over bindable models: the page of objects found,
 * their total count and the definition searched.
 */
public class ModelSearchResults<B extends Bindable> implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<B> queriedResultObjects = new ArrayList<>();

	private int recordCount;

	private BindableSearchDefinition def;

	public BindableSearchDefinition getDef() {
		return this.def;
	}

	public List<B> getQueriedResultObjects() {
		return this.queriedResultObjects;
	}

	public int getRecordCount() {
		return this.recordCount;
	}

	public void setDef(BindableSearchDefinition def) {
		this.def = def;
	}

	public void setQueriedResultObjects(List<B> queriedResultObjects) {
		this.queriedResultObjects = queriedResultObjects;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
}
