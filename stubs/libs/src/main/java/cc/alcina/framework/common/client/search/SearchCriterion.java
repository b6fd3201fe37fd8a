// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import java.util.Objects;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;

/**
 * One condition of a search, on a (target) property of the searched objects,
 * with an optional comparison operator and a display name.
 */
public abstract class SearchCriterion extends Bindable {
	private static final long serialVersionUID = 1L;

	private String targetPropertyName;

	private String displayName;

	private StandardSearchOperator operator;

	public SearchCriterion() {
	}

	public SearchCriterion(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The criterion as a JPQL condition on the alias t (empty: no condition).
	 */
	public EqlWithParameters eql() {
		return new EqlWithParameters();
	}

	/**
	 * Same class and same value (criteria holding values compare them).
	 */
	public boolean equivalentTo(SearchCriterion other) {
		return other != null && other.getClass() == getClass()
				&& Objects.equals(valueForEquivalence(),
						other.valueForEquivalence());
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public StandardSearchOperator getOperator() {
		return this.operator;
	}

	public String getTargetPropertyName() {
		return this.targetPropertyName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setOperator(StandardSearchOperator operator) {
		StandardSearchOperator old_operator = this.operator;
		this.operator = operator;
		propertyChangeSupport().firePropertyChange("operator", old_operator,
				operator);
	}

	public void setTargetPropertyName(String targetPropertyName) {
		this.targetPropertyName = targetPropertyName;
	}

	@Override
	public String toString() {
		Object value = valueForEquivalence();
		return value == null ? "" : value.toString();
	}

	/**
	 * The value the criterion holds (null: none, or no value).
	 */
	protected Object valueForEquivalence() {
		return null;
	}
}
