// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A search over the domain objects of one entity class: the objects passing
 * the filters of all criteria (see DomainCriterionHandler), in the
 * definition's order, one page at a time.
 */
public abstract class EntitySearchDefinition extends BindableSearchDefinition {
	private static final long serialVersionUID = 1L;

	/**
	 * The order of the results (null: as the domain streams them).
	 */
	public Comparator<? extends Entity> order() {
		return null;
	}

	public abstract <C extends Entity> Class<C> queriedEntityClass();

	@Override
	public Class<? extends Bindable> queriedBindableClass() {
		return queriedEntityClass();
	}

	/**
	 * All results (every page), ordered.
	 */
	public <E extends Entity> List<E> search() {
		java.util.stream.Stream<E> stream = DomainCriterionHandler.filter(this,
				Domain.stream((Class<E>) queriedEntityClass()));
		Comparator<E> order = (Comparator<E>) order();
		if (order != null) {
			stream = stream.sorted(order);
		}
		return stream.collect(Collectors.toList());
	}

	/**
	 * The current page of the results.
	 */
	public <E extends Entity> List<E> searchPage() {
		List<E> results = search();
		int from = Math.min(results.size(),
				getPageNumber() * getResultsPerPage());
		int to = Math.min(results.size(), from + getResultsPerPage());
		return results.subList(from, to);
	}

	/**
	 * A search ordered by entity id.
	 */
	public abstract static class DefaultIdOrder extends EntitySearchDefinition {
		private static final long serialVersionUID = 1L;

		@Override
		public Comparator<? extends Entity> order() {
			return Comparator.comparingLong(Entity::getId);
		}
	}
}
