// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import cc.alcina.framework.common.client.csobjects.Bindable;

/**
 * A search: groups of criteria, and how many results a page holds.
 */
public abstract class SearchDefinition extends Bindable {
	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_RESULTS_PER_PAGE = 50;

	private Set<CriteriaGroup> criteriaGroups = new LinkedHashSet<>();

	private int resultsPerPage = DEFAULT_RESULTS_PER_PAGE;

	private int pageNumber;

	/**
	 * The criteria of all groups.
	 */
	public Stream<SearchCriterion> allCriteria() {
		return criteriaGroups.stream()
				.flatMap(group -> ((Set<SearchCriterion>) group.getCriteria())
						.stream());
	}

	public Set<CriteriaGroup> getCriteriaGroups() {
		return this.criteriaGroups;
	}

	/**
	 * The page shown (0: the first).
	 */
	public int getPageNumber() {
		return this.pageNumber;
	}

	public int getResultsPerPage() {
		return this.resultsPerPage;
	}

	public void setCriteriaGroups(Set<CriteriaGroup> criteriaGroups) {
		Set<CriteriaGroup> old_criteriaGroups = this.criteriaGroups;
		this.criteriaGroups = criteriaGroups;
		propertyChangeSupport().firePropertyChange("criteriaGroups",
				old_criteriaGroups, criteriaGroups);
	}

	public void setPageNumber(int pageNumber) {
		int old_pageNumber = this.pageNumber;
		this.pageNumber = pageNumber;
		propertyChangeSupport().firePropertyChange("pageNumber",
				old_pageNumber, pageNumber);
	}

	public void setResultsPerPage(int resultsPerPage) {
		int old_resultsPerPage = this.resultsPerPage;
		this.resultsPerPage = resultsPerPage;
		propertyChangeSupport().firePropertyChange("resultsPerPage",
				old_resultsPerPage, resultsPerPage);
	}
}
