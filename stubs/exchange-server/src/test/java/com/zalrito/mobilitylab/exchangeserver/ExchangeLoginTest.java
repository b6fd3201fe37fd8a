package com.zalrito.mobilitylab.exchangeserver;

import static com.zalrito.mobilitylab.exchangeserver.TestServers.call;
import static com.zalrito.mobilitylab.exchangeserver.TestServers.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.zalrito.mobilitylab.cs.csobjects.ChangePasswordModel;
import com.zalrito.mobilitylab.cs.models.RcpLoginBean;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;

import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.csobjects.WebException;
import cc.alcina.framework.common.client.logic.permissions.PermissionsException;

/**
 * B24: login, status, password change and logout through the client's proxy (syncproxy
 * stand-in) to the server (the session: client instance headers, or the login's cookie); then
 * the rules: wrong password and unknown user refused, schema mismatch, calls that need a
 * session.
 */
public class ExchangeLoginTest {
	static LoginResponse login(String userName, String password, String schemaVersion)
			throws Throwable {
		RcpLoginBean bean = new RcpLoginBean();
		bean.setUserName(userName);
		bean.setPassword(password);
		bean.setSchemaVersion(schemaVersion);
		bean.setRememberMe(true);
		MxRemoteServiceAsync service = service(null);
		return call(callback -> service.rcpLogin(bean, callback));
	}

	@Test
	public void loginStatusPasswordLogout() throws Throwable {
		String user = TestServers.newUser("first");
		LoginResponse session = login(user, "first", "13");
		assertTrue(session.isOk());
		assertEquals(user, session.getUser().getUserName());
		MxRemoteServiceAsync service = service(session);
		LoginResponse hello = call(callback -> service.hello(callback));
		assertTrue(hello.isOk());
		assertEquals(user, hello.getUser().getUserName());
		String status = call(callback -> service.getUploadStatusHtml(callback));
		assertTrue(status, status.contains("recordings uploaded"));
		ChangePasswordModel change = new ChangePasswordModel();
		change.setCurrentPassword("first");
		change.setNewPassword("second");
		change.setNewPassword2("second");
		call(callback -> service.changePassword(change, callback));
		assertEquals("Password incorrect", login(user, "first", "13").getErrorMsg());
		assertTrue(login(user, "second", "13").isOk());
		MxRemoteServiceAsync cookieSession = service(null);
		LoginResponse beforeLogout = call(callback -> cookieSession.hello(callback));
		assertTrue(beforeLogout.isOk());
		call(callback -> cookieSession.logout(callback));
		LoginResponse afterLogout = call(callback -> cookieSession.hello(callback));
		assertFalse(afterLogout.isOk());
		assertEquals("anonymous", afterLogout.getUser().getUserName());
	}

	@Test
	public void wrongPasswordAndUnknownUserRefused() throws Throwable {
		String user = TestServers.newUser("right");
		LoginResponse wrong = login(user, "wrong", "13");
		assertFalse(wrong.isOk());
		assertEquals("Password incorrect", wrong.getErrorMsg());
		assertEquals("Email address not registered",
				login("nobody" + System.nanoTime() + "@test", "right", "13").getErrorMsg());
		assertEquals("Email address not registered", login("system_user", "", "13").getErrorMsg());
	}

	@Test
	public void schemaMismatchReported() throws Throwable {
		String user = TestServers.newUser("pw");
		assertEquals("Schema Mismatch", login(user, "pw", "12").getErrorMsg());
		MxRemoteServiceAsync service = service(null);
		assertFalse(call(callback -> service.checkForSchemaMismatch("12", callback)));
		assertTrue(call(callback -> service.checkForSchemaMismatch("13", callback)));
	}

	@Test
	public void passwordChangeNeedsSessionAndCurrentPassword() throws Throwable {
		ChangePasswordModel change = new ChangePasswordModel();
		change.setCurrentPassword("pw");
		change.setNewPassword("new");
		MxRemoteServiceAsync noSession = TestServers.newSessionService();
		try {
			call(callback -> noSession.changePassword(change, callback));
			fail();
		} catch (PermissionsException expected) {
		}
		String user = TestServers.newUser("pw");
		MxRemoteServiceAsync session = service(login(user, "pw", "13"));
		change.setCurrentPassword("not the password");
		try {
			call(callback -> session.changePassword(change, callback));
			fail();
		} catch (WebException expected) {
		}
		assertTrue(login(user, "pw", "13").isOk());
	}
}
