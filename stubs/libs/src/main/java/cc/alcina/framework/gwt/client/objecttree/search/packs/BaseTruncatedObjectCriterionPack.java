// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search.packs;

import java.util.Collection;
import java.util.function.Function;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.domain.search.DomainCriterionFilter;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.search.TruncatedObjectCriterion;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.gwt.client.objecttree.search.FlatSearchable;

/**
 * Criteria naming one object (of class O): the handler keeps the searched
 * objects (T) linked to that object.
 */
public class BaseTruncatedObjectCriterionPack {
	/**
	 * Filters objects of class T whose linked object (getLinkedObjectMapper())
	 * is the criterion's object (same id); no object sets no condition.
	 */
	public interface BaseTruncatedObjectCriterionHandler<T, O extends Entity, C extends TruncatedObjectCriterion<O>>
			extends DomainCriterionFilter<C> {
		@Override
		default DomainFilter getFilter(C criterion) {
			long id = criterion.getId();
			if (id == 0) {
				return null;
			}
			Function<T, O> mapper = getLinkedObjectMapper();
			return new DomainFilter((T o) -> {
				O linked = mapper.apply(o);
				return linked != null && linked.getId() == id;
			});
		}

		Function<T, O> getLinkedObjectMapper();
	}

	/**
	 * Filters objects of class T linked to several objects of class O, one of
	 * which is the criterion's object.
	 */
	public interface BaseTruncatedObjectMultipleCriterionHandler<T, O extends Entity, C extends TruncatedObjectCriterion<O>>
			extends DomainCriterionFilter<C> {
		@Override
		default DomainFilter getFilter(C criterion) {
			long id = criterion.getId();
			if (id == 0) {
				return null;
			}
			Function<T, ? extends Collection<O>> mapper = getLinkedObjectMapper();
			return new DomainFilter((T o) -> {
				Collection<O> linked = mapper.apply(o);
				return linked != null
						&& linked.stream().anyMatch(l -> l != null && l.getId() == id);
			});
		}

		Function<T, ? extends Collection<O>> getLinkedObjectMapper();
	}

	/**
	 * Offers an object criterion, in the given category, named after the
	 * criterion's object class.
	 */
	public static class BaseTruncatedObjectCriterionSearchable<C extends TruncatedObjectCriterion>
			extends FlatSearchable<C> {
		public BaseTruncatedObjectCriterionSearchable(String category,
				Class<C> criterionClass) {
			super(criterionClass, category, null);
			this.name = CommonUtils.deInfix(
					createCriterionInstance().getObjectClass().getSimpleName());
		}
	}
}
