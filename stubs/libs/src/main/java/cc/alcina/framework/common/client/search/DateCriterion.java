// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import java.util.Date;

import cc.alcina.framework.gwt.client.objecttree.search.StandardSearchOperator;
import cc.alcina.framework.common.client.util.Ax;

/**
 * A criterion on a date property (null: no condition), compared with the
 * operator (default: equals - the same day).
 */
public class DateCriterion extends SearchCriterion {
	private static final long serialVersionUID = 1L;

	private Date value;

	public DateCriterion() {
	}

	public DateCriterion(String displayName, StandardSearchOperator operator) {
		super(displayName);
		setOperator(operator);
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

	public Date getValue() {
		return this.value;
	}

	public void setValue(Date value) {
		Date old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

	@Override
	public String toString() {
		return toStringWithDisplayName(true);
	}

	/**
	 * The date (yyyy/mm/dd hh:mm), after the display name and operator if
	 * withDisplayName.
	 */
	public String toStringWithDisplayName(boolean withDisplayName) {
		String dateText = value == null ? "" : Ax.dateTimeSlash(value);
		if (!withDisplayName) {
			return dateText;
		}
		String operatorText = getOperator() == null ? ""
				: getOperator().getOperatorString() + " ";
		return Ax.format("%s %s%s", Ax.blankToEmpty(getDisplayName()),
				operatorText, dateText).trim();
	}

	@Override
	protected Object valueForEquivalence() {
		return value;
	}
}
