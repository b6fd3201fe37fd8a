// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A criterion holding one value of an enum (null: no condition). withNull:
 * whether "no value" is offered as a choice.
 */
public abstract class EnumCriterion<E extends Enum> extends SearchCriterion {
	private static final long serialVersionUID = 1L;

	private boolean withNull;

	public EnumCriterion() {
	}

	public EnumCriterion(String criteriaDisplayName, boolean withNull) {
		super(criteriaDisplayName);
		this.withNull = withNull;
	}

	/**
	 * The target property equals the value (by name if valueAsString()).
	 */
	@Override
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		E value = getValue();
		if (value != null && getTargetPropertyName() != null) {
			result.eql = "t." + getTargetPropertyName() + " = ? ";
			result.parameters.add(valueAsString() ? value.name() : value);
		}
		return result;
	}

	public abstract E getValue();

	public boolean isWithNull() {
		return this.withNull;
	}

	public abstract void setValue(E value);

	public void setWithNull(boolean withNull) {
		this.withNull = withNull;
	}

	@Override
	protected Object valueForEquivalence() {
		return getValue();
	}

	/**
	 * Whether the value is stored (and queried) as its name.
	 */
	protected boolean valueAsString() {
		return false;
	}
}
