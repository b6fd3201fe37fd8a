// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * An enum criterion keeping its value in the property "value".
 */
public abstract class BaseEnumCriterion<E extends Enum> extends EnumCriterion<E> {
	private static final long serialVersionUID = 1L;

	private E value;

	public BaseEnumCriterion() {
	}

	public BaseEnumCriterion(String criteriaDisplayName, boolean withNull) {
		super(criteriaDisplayName, withNull);
	}

	@Override
	public E getValue() {
		return this.value;
	}

	@Override
	public void setValue(E value) {
		E old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}
}
