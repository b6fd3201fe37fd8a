package com.zalrito.mobilitylab.exchangeserver;

import static com.zalrito.mobilitylab.exchangeserver.TestServers.call;
import static com.zalrito.mobilitylab.exchangeserver.TestServers.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;

import cc.alcina.framework.common.client.csobjects.LoginResponse;

/**
 * D1: log records and client errors the program sends are stored with the user and address of
 * the session.
 */
public class RemoteLoggingTest {
	@Test
	public void recordsStoredWithSessionUser() throws Throwable {
		String user = TestServers.newUser("pw");
		LoginResponse session = ExchangeLoginTest.login(user, "pw", "13");
		MxRemoteServiceAsync service = service(session);
		LogRecord record = new LogRecord();
		record.setCreatedOn(new Date());
		record.setComponentKey("LOGOUT");
		record.setText("Online logout as " + user);
		Long id = call(callback -> service.log(record, callback));
		Long errorId = call(callback -> service.logClientError("broken " + user,
				"CLIENT_EXCEPTION", callback));
		ServerContainer container = TestServers.container();
		LogRecord stored = container.inTransaction(
				() -> container.getEntityManager().find(LogRecord.class, id));
		assertEquals("Online logout as " + user, stored.getText());
		assertEquals(user, stored.getUser().getUserName());
		assertEquals("127.0.0.1", stored.getIpAddress());
		assertEquals(session.getClientInstance().getId(), (long) stored.getClientInstanceId());
		LogRecord error = container.inTransaction(
				() -> container.getEntityManager().find(LogRecord.class, errorId));
		assertEquals("CLIENT_EXCEPTION", error.getComponentKey());
		assertTrue(error.getText().startsWith("broken " + user));
	}
}
