// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.entity.search.searchable;

import cc.alcina.framework.common.client.domain.search.criterion.CreatedFromCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.DateCriterionSearchable;

/**
 * Offers "created from" (a CreatedFromCriterion).
 */
public class DateFromSearchable
		extends DateCriterionSearchable<CreatedFromCriterion> {
	public DateFromSearchable() {
		this("Date", "From");
	}

	public DateFromSearchable(String category, String name) {
		super(CreatedFromCriterion.class, category, name);
	}
}
