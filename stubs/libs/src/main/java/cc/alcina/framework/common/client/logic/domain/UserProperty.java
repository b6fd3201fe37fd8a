// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

/**
 * A stored key/value text property of a user, in a category.
 */
public abstract class UserProperty<T extends UserProperty> extends Entity<T> {
	private static final long serialVersionUID = 1L;

	private String category;

	private String key;

	private String value;

	public String getCategory() {
		return this.category;
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}

	public void setCategory(String category) {
		String old_category = this.category;
		this.category = category;
		propertyChangeSupport().firePropertyChange("category", old_category,
				category);
	}

	public void setKey(String key) {
		String old_key = this.key;
		this.key = key;
		propertyChangeSupport().firePropertyChange("key", old_key, key);
	}

	public void setValue(String value) {
		String old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}
}
