// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;

/**
 * Credentials sent with a login request.
 */
public class LoginBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;

	private String password;

	private boolean rememberMe;

	public String getPassword() {
		return this.password;
	}

	public String getUserName() {
		return this.userName;
	}

	public boolean isRememberMe() {
		return this.rememberMe;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
