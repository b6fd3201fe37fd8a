// Stand-in for an alcina framework type (not published): written from the callers of DomainCriterionHandler in this project.
package cc.alcina.framework.common.client.domain.search;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.search.SearchCriterion;

/**
 * Turns a criterion into a filter on the searched objects (null: the
 * criterion sets no condition, e.g. it has no value). The handler interfaces
 * of the criterion packs supply it as a default method.
 */
public interface DomainCriterionFilter<SC extends SearchCriterion> {
	DomainFilter getFilter(SC sc);

	/**
	 * How costly the filter is to apply: costlier filters are applied last.
	 */
	default int queryCost() {
		return 0;
	}
}
