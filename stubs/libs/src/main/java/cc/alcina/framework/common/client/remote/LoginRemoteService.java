// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import com.google.gwt.user.client.rpc.RemoteService;

import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.module.login.LoginRequest;

/**
 * Login by a login request (user name, password and further steps).
 */
public interface LoginRemoteService extends RemoteService {
	LoginResponse login(LoginRequest loginRequest);
}
