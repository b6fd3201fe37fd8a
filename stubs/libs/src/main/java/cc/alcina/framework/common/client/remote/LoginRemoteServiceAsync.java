// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.module.login.LoginRequest;

/**
 * Asynchronous form of LoginRemoteService.
 */
public interface LoginRemoteServiceAsync {
	void login(LoginRequest loginRequest, AsyncCallback<LoginResponse> callback);
}
