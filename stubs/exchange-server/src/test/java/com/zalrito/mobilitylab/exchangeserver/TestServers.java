package com.zalrito.mobilitylab.exchangeserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.gdevelop.gwt.syncrpc.AutoSyncProxy;
import com.gdevelop.gwt.syncrpc.RemoteServiceSyncProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;

import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.entity.Configuration;
import cc.alcina.framework.entity.util.UnixCrypt;

/**
 * The server of the tests: one container (and HTTP server) per test JVM, on a new database
 * mobilitylab_test of the PostgreSQL of scripts/start-postgres.sh (-Dtest.postgres=host:port,
 * default its 127.0.0.1:55432) and a free port.
 */
class TestServers {
	private static ServerContainer container;

	private static ExchangeServer server;

	private static Path dataFolder;

	static synchronized ServerContainer container() throws Exception {
		if (container == null) {
			String server = System.getProperty("test.postgres", "127.0.0.1:55432");
			try (Connection connection = DriverManager.getConnection(
					"jdbc:postgresql://" + server + "/postgres", "mobilitylab", "");
					Statement statement = connection.createStatement()) {
				statement.execute("drop database if exists mobilitylab_test");
				statement.execute("create database mobilitylab_test");
			}
			Configuration.properties.register("MobilityLabPersistence.dbUrl="
					+ "jdbc:postgresql://" + server + "/mobilitylab_test"
					+ "\nMobilityLabPersistence.dbUser=mobilitylab\nMobilityLabPersistence.dbPassword="
					+ "\nMobilityLabPersistence.dbJndiPath=java:/mobilityLabDS\n");
			container = new ServerContainer();
		}
		return container;
	}

	static synchronized ExchangeServer server() throws Exception {
		if (server == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			dataFolder = Files.createTempDirectory("exchange-data");
			Configuration.properties.register("ExchangeServer.port=" + port
					+ "\nExchangeServer.dataFolder=" + dataFolder
					+ "\nExchangeServer.schemaVersion=13\n");
			server = new ExchangeServer(container());
			server.start();
		}
		return server;
	}

	static Path dataFolder() throws Exception {
		server();
		return dataFolder;
	}

	static String baseUrl() throws Exception {
		return "http://127.0.0.1:" + server().getPort();
	}

	/**
	 * The client's proxy of the remote service (as the program makes it), sending the session
	 * headers of the login response (none for null).
	 */
	static MxRemoteServiceAsync service(LoginResponse session) throws Exception {
		RemoteServiceSyncProxy.headers.clear();
		if (session != null) {
			RemoteServiceSyncProxy.headers.put("X-ALCINA-CLIENT-INSTANCE-ID",
					String.valueOf(session.getClientInstance().getId()));
			RemoteServiceSyncProxy.headers.put("X-ALCINA-CLIENT-INSTANCE-AUTH",
					String.valueOf(session.getClientInstance().getAuth()));
		}
		return AutoSyncProxy.getProxyInstance(MxRemoteServiceAsync.class,
				baseUrl() + "/module/", "/mobilityLabService.do", true, null, null);
	}

	/**
	 * A new proxy (as after AutoSyncProxy.nullifyInstance(): no cookies) sending no session
	 * headers.
	 */
	static MxRemoteServiceAsync newSessionService() throws Exception {
		AutoSyncProxy.nullifyInstance();
		return service(null);
	}

	/**
	 * Makes the asynchronous call and waits for its result (a failure is thrown).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> T call(Consumer<AsyncCallback> call) throws Throwable {
		CompletableFuture<T> future = new CompletableFuture<>();
		call.accept(new AsyncCallback<T>() {
			@Override
			public void onFailure(Throwable caught) {
				future.completeExceptionally(caught);
			}

			@Override
			public void onSuccess(T result) {
				future.complete(result);
			}
		});
		try {
			return future.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw e.getCause();
		}
	}

	/**
	 * A new user of the server with this password (its name made unique).
	 */
	static String newUser(String password) throws Exception {
		String name = "user" + System.nanoTime() + "@test";
		ServerContainer container = container();
		container.inTransaction(() -> {
			MobilityLabUser user = new MobilityLabUser();
			user.setUserName(name);
			user.setSalt(name);
			user.setPassword(UnixCrypt.crypt(name, password));
			container.getEntityManager().persist(user);
			return null;
		});
		return name;
	}
}
