// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;

import cc.alcina.framework.common.client.search.CriteriaGroup;
import cc.alcina.framework.common.client.search.SearchCriterion;

/**
 * The criteria group of a search over domain objects.
 */
public class EntityCriteriaGroup extends CriteriaGroup<SearchCriterion> {
	private static final long serialVersionUID = 1L;
}
