// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A (serialized) value attached to an authentication session.
 */
public abstract class AuthenticationSessionAttribute extends Entity<AuthenticationSessionAttribute> {
	private static final long serialVersionUID = 1L;

	private String serializedValue;

	public abstract AuthenticationSession getAuthenticationSession();

	public String getSerializedValue() {
		return this.serializedValue;
	}

	public void setSerializedValue(String serializedValue) {
		String old_serializedValue = this.serializedValue;
		this.serializedValue = serializedValue;
		propertyChangeSupport().firePropertyChange("serializedValue", old_serializedValue, serializedValue);
	}
}
