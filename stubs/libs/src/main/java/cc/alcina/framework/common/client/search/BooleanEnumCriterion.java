// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A yes/no criterion (null: no condition).
 */
public class BooleanEnumCriterion extends BaseEnumCriterion<BooleanEnum> {
	private static final long serialVersionUID = 1L;

	public BooleanEnumCriterion() {
	}

	public BooleanEnumCriterion(String criteriaDisplayName, boolean withNull) {
		super(criteriaDisplayName, withNull);
	}

	@Override
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		if (getValue() != null && getTargetPropertyName() != null) {
			result.eql = "t." + getTargetPropertyName() + " = ? ";
			result.parameters.add(getValue().toBoolean());
		}
		return result;
	}
}
