// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import java.io.Serializable;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.permissions.IUser;

/**
 * The answer to a login or hello: whether it succeeded, the error message if
 * not, the user and the client instance the server allotted.
 */
public class LoginResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean ok;

	private String errorMsg;

	private IUser user;

	private ClientInstance clientInstance;

	public ClientInstance getClientInstance() {
		return this.clientInstance;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	public IUser getUser() {
		return this.user;
	}

	public boolean isOk() {
		return this.ok;
	}

	public void setClientInstance(ClientInstance clientInstance) {
		this.clientInstance = clientInstance;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public void setUser(IUser user) {
		this.user = user;
	}
}
