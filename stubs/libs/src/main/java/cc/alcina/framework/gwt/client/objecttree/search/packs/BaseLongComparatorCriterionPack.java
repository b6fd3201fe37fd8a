// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search.packs;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.domain.search.DomainCriterionFilter;
import cc.alcina.framework.common.client.search.LongCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;

/**
 * Whole-number criteria compared with an operator (the criterion's, e.g. <=).
 */
public class BaseLongComparatorCriterionPack {
	/**
	 * Filters objects of class T whose number (apply()) stands in the
	 * criterion's operator to its value; no value sets no condition, objects
	 * without number never match.
	 */
	public interface BaseLongComparatorCriterionHandler<C extends LongCriterion, T>
			extends DomainCriterionFilter<C> {
		Long apply(T t);

		@Override
		default DomainFilter getFilter(C criterion) {
			Long value = criterion.getValue();
			if (value == null) {
				return null;
			}
			StandardSearchOperator operator = criterion.getOperator() == null
					? StandardSearchOperator.EQUALS
					: criterion.getOperator();
			return new DomainFilter((T o) -> operator.test(apply(o), value));
		}
	}

	/**
	 * Offers the criterion, named with its operator (e.g. "File size <=").
	 */
	public static class BaseLongComparatorCriterionSearchable<C extends LongCriterion>
			extends FlatSearchable<C> {
		public BaseLongComparatorCriterionSearchable(Class<C> criterionClass,
				String name, String operatorText) {
			super(criterionClass, "", name + " " + operatorText);
		}
	}
}
