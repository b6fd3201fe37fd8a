// Stand-in for the exchange server (not here): a small HTTP server on 127.0.0.1 answering the program's calls.
package com.zalrito.mobilitylab.exchangeserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.gdevelop.gwt.syncrpc.RemoteServiceInvocationHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cc.alcina.framework.entity.Configuration;

/**
 * The exchange server's stand-in. Settings (ExchangeServer.* and MobilityLabPersistence.db*,
 * from the properties file given as first argument and JVM system properties of the same
 * names): port (on 127.0.0.1), dataFolder (stored uploads), schemaVersion (the client schema
 * version it serves). Paths (any prefix, e.g. the module base URL the client is set to):
 * <ul>
 * <li>POST .../mobilityLabService.do: the remote service calls of the syncproxy stand-in (a
 * Java-serialized RemoteServiceInvocationHandler.Call in, the Java-serialized result or thrown
 * exception out), carried out by RemoteCalls;
 * <li>POST .../upload (multipart: file, dateTime, md5) and GET .../download?fileName=...:
 * recordings (FileTransfers);
 * <li>POST .../support/upload: "send logs and data to support" (FileTransfers);
 * <li>POST .../sessions/create_xml, studies/add_mlab, studies/test_access, subjects/create_mlab,
 * data_groups/create_mlab, io/upload_mlab_file: the study data server the synchronisation
 * command talks to (StudyDataServer).
 * </ul>
 */
public class ExchangeServer {
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			Properties settings = new Properties();
			try (InputStream in = new FileInputStream(args[0])) {
				settings.load(in);
			}
			StringBuilder text = new StringBuilder();
			settings.forEach((k, v) -> text.append(k).append('=').append(v).append('\n'));
			Configuration.properties.register(text.toString());
		}
		ExchangeServer server = new ExchangeServer(new ServerContainer());
		server.start();
		System.out.println("Exchange server stand-in listening on http://127.0.0.1:"
				+ server.getPort());
	}

	private final ServerContainer container;

	private final RemoteCalls remoteCalls;

	private final FileTransfers fileTransfers;

	private final StudyDataServer studyDataServer;

	private HttpServer httpServer;

	public ExchangeServer(ServerContainer container) {
		this.container = container;
		this.remoteCalls = new RemoteCalls(container);
		this.fileTransfers = new FileTransfers(container,
				Paths.get(Configuration.get(ExchangeServer.class, "dataFolder")));
		this.studyDataServer = new StudyDataServer(
				Paths.get(Configuration.get(ExchangeServer.class, "dataFolder")));
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public void start() throws IOException {
		int port = Integer.parseInt(Configuration.get(ExchangeServer.class, "port"));
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		httpServer.createContext("/", this::handle);
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.start();
	}

	public void stop() {
		httpServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		try {
			if (path.endsWith("/mobilityLabService.do") && method.equals("POST")) {
				handleCall(exchange);
			} else if (path.endsWith("/support/upload") && method.equals("POST")) {
				fileTransfers.supportUpload(exchange);
			} else if (studyDataServer.handles(path) && method.equals("POST")) {
				studyDataServer.handle(exchange, path);
			} else if (path.endsWith("/upload") && method.equals("POST")) {
				fileTransfers.upload(exchange);
			} else if (path.endsWith("/download") && method.equals("GET")) {
				fileTransfers.download(exchange);
			} else {
				reply(exchange, 404, "text/plain", ("No such path: " + path)
						.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void handleCall(HttpExchange exchange) throws Exception {
		RemoteServiceInvocationHandler.Call call;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
			call = (RemoteServiceInvocationHandler.Call) in.readObject();
		}
		Object result;
		try {
			result = remoteCalls.invoke(call, exchange);
			System.out.println("call " + call.methodName);
		} catch (Throwable t) {
			result = t;
			System.out.println("call " + call.methodName + " failed: " + t);
		}
		if (result != null && !(result instanceof Serializable)) {
			result = new IllegalStateException("Not serializable: " + result.getClass().getName());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(result);
		}
		reply(exchange, 200, RemoteServiceInvocationHandler.CONTENT_TYPE, bytes.toByteArray());
	}

	static void reply(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static void replyFile(HttpExchange exchange, Path file) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}
}
