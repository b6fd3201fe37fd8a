// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.search.searchable;

import cc.alcina.framework.common.client.domain.search.criterion.CreatedToCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.DateCriterionSearchable;

/**
 * Offers "created until" (a CreatedToCriterion).
 */
public class DateToSearchable
		extends DateCriterionSearchable<CreatedToCriterion> {
	public DateToSearchable() {
		this("Date", "To");
	}

	public DateToSearchable(String category, String name) {
		super(CreatedToCriterion.class, category, name);
	}
}
