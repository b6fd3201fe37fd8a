// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search;

import cc.alcina.framework.common.client.search.DateCriterion;

/**
 * Offers a date criterion.
 */
public class DateCriterionSearchable<DC extends DateCriterion>
		extends FlatSearchable<DC> {
	public DateCriterionSearchable(Class<DC> criterionClass, String category,
			String name) {
		super(criterionClass, category, name);
	}
}
