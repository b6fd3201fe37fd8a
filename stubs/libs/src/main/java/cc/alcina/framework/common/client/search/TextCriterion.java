// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.search;

/**
 * A criterion matching text (the searched property contains the text).
 */
public class TextCriterion extends SearchCriterion {
	private static final long serialVersionUID = 1L;

	private String value;

	public TextCriterion() {
	}

	public TextCriterion(String value) {
		this.value = value;
	}

	/**
	 * With a target property: that property contains the text, ignoring case.
	 */
	@Override
	public EqlWithParameters eql() {
		EqlWithParameters result = new EqlWithParameters();
		if (value != null && !value.trim().isEmpty()
				&& getTargetPropertyName() != null) {
			result.eql = "lower(t." + getTargetPropertyName() + ") like ? ";
			result.parameters.add("%" + value.trim().toLowerCase() + "%");
		}
		return result;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		String old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

	@Override
	protected Object valueForEquivalence() {
		return value;
	}
}
