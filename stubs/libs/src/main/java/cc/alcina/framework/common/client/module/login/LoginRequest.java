// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.module.login;

import java.io.Serializable;

/**
 * A login attempt: user name and password.
 */
public class LoginRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;

	private String password;

	public String getPassword() {
		return this.password;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
