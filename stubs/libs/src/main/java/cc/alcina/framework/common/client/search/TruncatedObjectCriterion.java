// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A criterion naming one object of a class (getObjectClass()), kept as its id
 * and display text so it serializes without the object; the object itself is
 * held while known and otherwise found again by id in the domain.
 */
public abstract class TruncatedObjectCriterion<E extends Entity>
		extends SearchCriterion {
	private static final long serialVersionUID = 1L;

	private long id;

	private String displayText;

	private transient E value;

	public TruncatedObjectCriterion() {
	}

	public String displayName() {
		E value = getValue();
		return value == null ? "" : value.toString();
	}

	/**
	 * The target property's id equals the object's id.
	 */
	@Override
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		if (id != 0 && getTargetPropertyName() != null) {
			result.eql = "t." + getTargetPropertyName() + ".id = ? ";
			result.parameters.add(id);
		}
		return result;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public long getId() {
		return this.id;
	}

	public abstract Class<E> getObjectClass();

	/**
	 * The object, found by id in the domain if only the id is known (null:
	 * none).
	 */
	public E getValue() {
		if (value == null && id != 0) {
			value = Domain.find(getObjectClass(), id);
		}
		return this.value;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public void setId(long id) {
		long old_id = this.id;
		this.id = id;
		if (value != null && value.getId() != id) {
			value = null;
		}
		propertyChangeSupport().firePropertyChange("id", old_id, id);
	}

	public void setValue(E value) {
		E old_value = this.value;
		this.value = value;
		this.id = value == null ? 0 : value.getId();
		this.displayText = value == null ? null : displayName();
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

	@Override
	public String toString() {
		return displayText != null ? displayText : displayName();
	}

	@Override
	protected Object valueForEquivalence() {
		return id == 0 ? null : id;
	}
}
