// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A stored attempt to log in, with the user agent it came from.
 */
public abstract class LoginAttempt extends Entity<LoginAttempt> {
	private static final long serialVersionUID = 1L;

	private String userAgent;

	public String getUserAgent() {
		return this.userAgent;
	}

	public void setUserAgent(String userAgent) {
		String old_userAgent = this.userAgent;
		this.userAgent = userAgent;
		propertyChangeSupport().firePropertyChange("userAgent", old_userAgent, userAgent);
	}
}
