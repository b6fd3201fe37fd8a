// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import com.zalrito.common.jvm.util.ReturnStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP calls to the application's servers: form POSTs (getString), a
 * file upload as multipart/form-data (uploadFile) and a download to a file
 * (getFile). Headers and parameters are name/value pairs (either list may be
 * null). Needs httpcore (NameValuePair) on the class path.
 */
public class NetUtil {
	private static final HttpClient client = HttpClient.newBuilder()
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	/**
	 * Downloads url (parameters as the query) to destination. False, with
	 * the reason set as a failure on returnStatus, if the server does not
	 * answer 2xx or the transfer fails.
	 */
	public static boolean getFile(ReturnStatus returnStatus, String url, List<NameValuePair> parameters,
			List<NameValuePair> headers, File destination) {
		try {
			String query = encode(parameters);
			HttpRequest.Builder request = HttpRequest
					.newBuilder(URI.create(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query))
					.GET();
			addHeaders(request, headers);
			if (destination.getParentFile() != null) {
				destination.getParentFile().mkdirs();
			}
			File partial = new File(destination.getPath() + ".part");
			HttpResponse<java.nio.file.Path> response = client.send(request.build(),
					HttpResponse.BodyHandlers.ofFile(partial.toPath()));
			if (response.statusCode() / 100 != 2) {
				partial.delete();
				returnStatus.setFailure("Download of " + url + " failed: HTTP " + response.statusCode());
				return false;
			}
			Files.move(partial.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | InterruptedException | IllegalArgumentException e) {
			returnStatus.setFailure("Download of " + url + " failed: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * POSTs the parameters as a form; the response body (whatever the
	 * status: callers read the server's answer from it). A failed transfer
	 * throws IOException.
	 */
	public static String getString(String url, List<NameValuePair> parameters, List<NameValuePair> headers)
			throws IOException {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(encode(parameters)));
		addHeaders(request, headers);
		return send(request.build());
	}

	/**
	 * POSTs the file (part "file") and the parameters (one part each) as
	 * multipart/form-data; the response body (whatever the status). A
	 * failed transfer throws IOException.
	 */
	public static String uploadFile(String url, String filePath, List<NameValuePair> parameters,
			List<NameValuePair> headers) throws IOException {
		File file = new File(filePath);
		String boundary = "----" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (parameters != null) {
			for (NameValuePair parameter : parameters) {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameter.getName()
						+ "\"\r\n\r\n" + parameter.getValue() + "\r\n");
			}
		}
		write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		Files.copy(file.toPath(), body);
		write(body, "\r\n--" + boundary + "--\r\n");
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
		addHeaders(request, headers);
		return send(request.build());
	}

	private static void addHeaders(HttpRequest.Builder request, List<NameValuePair> headers) {
		if (headers != null) {
			for (NameValuePair header : headers) {
				request.header(header.getName(), header.getValue());
			}
		}
	}

	private static String encode(List<NameValuePair> parameters) {
		StringBuilder result = new StringBuilder();
		if (parameters != null) {
			for (NameValuePair parameter : parameters) {
				if (result.length() > 0) {
					result.append('&');
				}
				result.append(URLEncoder.encode(parameter.getName(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8));
			}
		}
		return result.toString();
	}

	private static String send(HttpRequest request) throws IOException {
		try {
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() / 100 != 2) {
				LoggingUtil.logWarning("HTTP " + response.statusCode() + " from " + request.uri());
			}
			return response.body();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted talking to " + request.uri(), e);
		}
	}

	private static void write(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
	}
}
