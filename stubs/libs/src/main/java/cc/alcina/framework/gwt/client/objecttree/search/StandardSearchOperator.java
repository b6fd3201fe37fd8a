// Stand-in for the alcina framework enum of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.objecttree.search;

/**
 * How a criterion's value is compared with the searched property.
 */
public enum StandardSearchOperator {
	EQUALS("="), LESS_THAN("<"), LESS_THAN_OR_EQUAL_TO("<="),
	GREATER_THAN(">"), GREATER_THAN_OR_EQUAL_TO(">=");

	private final String operatorString;

	private StandardSearchOperator(String operatorString) {
		this.operatorString = operatorString;
	}

	public String getOperatorString() {
		return this.operatorString;
	}

	/**
	 * Whether "lhs operator rhs" holds (nulls never match).
	 */
	public <C extends Comparable<C>> boolean test(C lhs, C rhs) {
		if (lhs == null || rhs == null) {
			return false;
		}
		int comparison = lhs.compareTo(rhs);
		switch (this) {
		case EQUALS:
			return comparison == 0;
		case LESS_THAN:
			return comparison < 0;
		case LESS_THAN_OR_EQUAL_TO:
			return comparison <= 0;
		case GREATER_THAN:
			return comparison > 0;
		default:
			return comparison >= 0;
		}
	}
}
