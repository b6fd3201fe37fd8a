// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;

/**
 * A criterion on a whole-number property (null: no condition), compared
 * with the operator (default: equals).
 */
public class LongCriterion extends SearchCriterion {
	private static final long serialVersionUID = 1L;

	private Long value;

	public LongCriterion() {
	}

	public LongCriterion(Long value) {
		this.value = value;
	}

	@Override
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		if (value != null && getTargetPropertyName() != null) {
			StandardSearchOperator operator = getOperator() == null
					? StandardSearchOperator.EQUALS
					: getOperator();
			result.eql = "t." + getTargetPropertyName() + " "
					+ operator.getOperatorString() + " ? ";
			result.parameters.add(value);
		}
		return result;
	}

	public Long getValue() {
		return this.value;
	}

	public void setValue(Long value) {
		Long old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

	@Override
	protected Object valueForEquivalence() {
		return value;
	}
}
