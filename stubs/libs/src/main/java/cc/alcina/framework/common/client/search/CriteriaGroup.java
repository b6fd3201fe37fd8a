// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import cc.alcina.framework.common.client.csobjects.Bindable;

/**
 * A set of search criteria, all of which apply.
 */
public abstract class CriteriaGroup<SC extends SearchCriterion>
		extends Bindable {
	private static final long serialVersionUID = 1L;

	private Set<SC> criteria = new LinkedHashSet<>();

	/**
	 * The entity class the group's criteria apply to (null: not tied to one).
	 */
	public Class entityClass() {
		return null;
	}

	/**
	 * The criteria's conditions joined with "and".
	 */
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		Set<EqlWithParameters> parts = criteria.stream()
				.map(SearchCriterion::eql).filter(e -> !e.isEmpty())
				.collect(Collectors.toCollection(LinkedHashSet::new));
		result.eql = parts.stream().map(e -> "(" + e.eql.trim() + ")")
				.collect(Collectors.joining(" and "));
		parts.forEach(e -> result.parameters.addAll(e.parameters));
		return result;
	}

	public Set<SC> getCriteria() {
		return this.criteria;
	}

	public String getDisplayName() {
		return getClass().getSimpleName();
	}

	public void setCriteria(Set<SC> criteria) {
		Set<SC> old_criteria = this.criteria;
		this.criteria = criteria;
		propertyChangeSupport().firePropertyChange("criteria", old_criteria,
				criteria);
	}
}
