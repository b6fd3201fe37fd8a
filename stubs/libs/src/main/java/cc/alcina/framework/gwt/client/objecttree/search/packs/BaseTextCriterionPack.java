// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search.packs;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.domain.search.DomainCriterionFilter;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

/**
 * Text criteria: the handler tests each searched object against the text.
 */
public class BaseTextCriterionPack {
	/**
	 * Filters objects of class T by test(object, text). The text is trimmed
	 * and, if normaliseCase(), lower-cased; an empty text sets no condition.
	 */
	public interface BaseTextCriterionHandler<C extends TextCriterion, T>
			extends DomainCriterionFilter<C> {
		@Override
		default DomainFilter getFilter(C criterion) {
			String value = criterion.getValue();
			if (value == null || value.trim().isEmpty()) {
				return null;
			}
			String text = normaliseCase() ? value.trim().toLowerCase()
					: value.trim();
			return new DomainFilter((T o) -> test(o, text));
		}

		default boolean normaliseCase() {
			return true;
		}

		boolean test(T o, String text);
	}

	/**
	 * Offers a plain TextCriterion (named "Text" unless given a name).
	 */
	public static class BaseTextCriterionSearchable
			extends FlatSearchable<TextCriterion> {
		public BaseTextCriterionSearchable(String category) {
			this(category, "Text");
		}

		public BaseTextCriterionSearchable(String category, String name) {
			super(TextCriterion.class, category, name);
		}
	}

	/**
	 * Offers a subclass of TextCriterion (a text search kept apart from the
	 * plain one).
	 */
	public static class SubTextCriterionSearchable<C extends TextCriterion>
			extends FlatSearchable<C> {
		public SubTextCriterionSearchable(Class<C> criterionClass,
				String category, String name) {
			super(criterionClass, category, name);
		}
	}
}
