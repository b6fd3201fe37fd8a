// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search.packs;

import cc.alcina.framework.common.client.search.LongCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

/**
 * Whole-number criteria.
 */
public class BaseLongCriterionPack {
	/**
	 * Offers a LongCriterion (or a subclass).
	 */
	public static class SubLongCriterionSearchable<C extends LongCriterion>
			extends FlatSearchable<C> {
		public SubLongCriterionSearchable(Class<C> criterionClass, String name) {
			super(criterionClass, "", name);
		}
	}
}
