// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search.packs;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.domain.search.DomainCriterionFilter;
import cc.alcina.framework.common.client.search.EnumCriterion;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

/**
 * Enum criteria: the handler tests each searched object against the chosen
 * value.
 */
public class BaseEnumCriterionPack {
	/**
	 * Filters objects of class T by test(object, value); no value sets no
	 * condition.
	 */
	public interface BaseEnumCriterionHandler<T, E extends Enum, C extends EnumCriterion<E>>
			extends DomainCriterionFilter<C> {
		@Override
		default DomainFilter getFilter(C criterion) {
			E value = criterion.getValue();
			if (value == null) {
				return null;
			}
			return new DomainFilter((T o) -> test(o, value));
		}

		boolean test(T o, E value);
	}

	/**
	 * Offers an enum criterion; the choices are the values of the enum class.
	 */
	public static class BaseEnumCriterionSearchable<E extends Enum, C extends EnumCriterion<E>>
			extends FlatSearchable<C> {
		private final Class<E> enumClass;

		public BaseEnumCriterionSearchable(Class<C> criterionClass,
				Class<E> enumClass, String category, String name) {
			super(criterionClass, category, name);
			this.enumClass = enumClass;
		}

		public E[] getChoices() {
			return enumClass.getEnumConstants();
		}

		public Class<E> getEnumClass() {
			return this.enumClass;
		}
	}
}
