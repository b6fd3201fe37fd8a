// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model.edit;

import cc.alcina.framework.gwt.client.dirndl.model.Model;

/**
 * A text input model: its value, and the editor model rendering it.
 */
public class StringInput extends Model {
	private String value;

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		String old_value = this.value;
		this.value = value;
		propertyChangeSupport().firePropertyChange("value", old_value, value);
	}

	public static class Editor extends Model {
	}
}
