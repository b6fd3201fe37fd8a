// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search;

import java.util.List;
import java.util.Optional;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.HasDisplayName;

/**
 * One criterion a search form offers: the criterion class, a category and a
 * name (the label). Searchables sort by category, then name.
 */
public abstract class FlatSearchable<SC extends SearchCriterion>
		implements Comparable<FlatSearchable>, HasDisplayName {
	protected String category;

	protected String name;

	private final Class<SC> criterionClass;

	public FlatSearchable(Class<SC> criterionClass, String category,
			String name) {
		this.criterionClass = criterionClass;
		this.category = category;
		this.name = name;
	}

	@Override
	public int compareTo(FlatSearchable o) {
		int comparison = Ax.blankToEmpty(category)
				.compareToIgnoreCase(Ax.blankToEmpty(o.category));
		if (comparison != 0) {
			return comparison;
		}
		return Ax.blankToEmpty(displayName())
				.compareToIgnoreCase(Ax.blankToEmpty(o.displayName()));
	}

	/**
	 * A new, empty criterion of the class.
	 */
	public SC createCriterionInstance() {
		try {
			return criterionClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String displayName() {
		return name;
	}

	public String getCategory() {
		return this.category;
	}

	public Class<SC> getCriterionClass() {
		return this.criterionClass;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		if (Ax.isBlank(category)) {
			return Ax.blankToEmpty(displayName());
		}
		return Ax.isBlank(displayName()) ? category
				: category + ": " + displayName();
	}

	/**
	 * Shows the searchable under another name.
	 */
	public FlatSearchable<SC> withOverrideName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * The searchables offered for searches of objects of class T. Concrete
	 * subclasses are registered under HasSearchables.
	 */
	@Registration(HasSearchables.class)
	public abstract static class HasSearchables<T>
			implements Registration.Ensure {
		private List<FlatSearchable> searchables;

		/**
		 * The label of a criterion: the name of the searchable offering its
		 * class, else its class name as words.
		 */
		public String criterionDisplayName(SearchCriterion criterion) {
			Optional<FlatSearchable> searchable = searchableFor(criterion);
			if (searchable.isPresent()) {
				return searchable.get().toString();
			}
			if (Ax.notBlank(criterion.getDisplayName())) {
				return criterion.getDisplayName();
			}
			return CommonUtils.deInfix(criterion.getClass().getSimpleName());
		}

		/**
		 * The value of a criterion, as text.
		 */
		public String criterionValue(SearchCriterion criterion) {
			return criterion.toString();
		}

		public abstract List<FlatSearchable> createSearchables();

		public List<FlatSearchable> getSearchables() {
			if (searchables == null) {
				searchables = createSearchables();
			}
			return searchables;
		}

		public Optional<FlatSearchable> searchableFor(
				SearchCriterion criterion) {
			return getSearchables().stream()
					.filter(s -> s.getCriterionClass() == criterion.getClass())
					.findFirst();
		}
	}
}
