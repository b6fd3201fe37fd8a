// Stand-in for the exchange server's recording upload and download (the server is not here).
package com.zalrito.mobilitylab.exchangeserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;

/**
 * Recordings: an upload (multipart/form-data: part "file" with its file name, "md5" of its
 * content, "dateTime") is checked against its md5, stored in the data folder under its file
 * name, and the data uploads of that file name are marked uploaded (date, md5); the answer is
 * "Success" (what the client checks for) or the reason it was refused. A download
 * (?fileName=...) answers the stored file.
 */
public class FileTransfers {
	private static final Pattern DISPOSITION = Pattern
			.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

	private final ServerContainer container;

	private final Path dataFolder;

	public FileTransfers(ServerContainer container, Path dataFolder) {
		this.container = container;
		this.dataFolder = dataFolder;
	}

	public void download(HttpExchange exchange) throws IOException {
		String fileName = queryParameters(exchange.getRequestURI().getRawQuery()).get("fileName");
		Path file = fileName == null ? null : stored(fileName);
		if (file == null || !Files.isRegularFile(file)) {
			ExchangeServer.reply(exchange, 404, "text/plain",
					("No such recording: " + fileName).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ExchangeServer.replyFile(exchange, file);
	}

	public void upload(HttpExchange exchange) throws Exception {
		Multipart multipart = Multipart.read(exchange);
		if (multipart == null) {
			answer(exchange, "Not a multipart upload");
			return;
		}
		String fileName = multipart.fileName;
		byte[] content = multipart.content;
		Map<String, String> fields = multipart.fields;
		if (fileName == null || stored(fileName) == null) {
			answer(exchange, "No file in the upload");
			return;
		}
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
		if (!md5.equalsIgnoreCase(fields.getOrDefault("md5", ""))) {
			answer(exchange, "MD5 mismatch: the file was damaged in transfer");
			return;
		}
		Files.createDirectories(dataFolder);
		Files.write(stored(fileName), content);
		String name = fileName;
		container.inTransaction(() -> {
			List<DataUpload> uploads = container.getEntityManager()
					.createQuery("from DataUpload where fileName = ?1", DataUpload.class)
					.setParameter(1, name).getResultList();
			for (DataUpload upload : uploads) {
				upload.setUploaded(true);
				upload.setUploadDate(new Date());
				upload.setMd5(md5);
			}
			return null;
		});
		answer(exchange, "Success");
	}

	/**
	 * A "send logs and data to support" upload (multipart: file and the fields email,
	 * ticketNumber, subject, notes): the file and its fields (as properties) are stored in the
	 * support folder of the data folder; the answer names what was received.
	 */
	public void supportUpload(HttpExchange exchange) throws IOException {
		Multipart upload = Multipart.read(exchange);
		if (upload == null || upload.fileName == null || stored(upload.fileName) == null) {
			ExchangeServer.reply(exchange, 400, "text/plain",
					"No file in the upload".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path folder = dataFolder.resolve("support");
		Files.createDirectories(folder);
		String name = System.currentTimeMillis() + "-" + upload.fileName;
		Files.write(folder.resolve(name), upload.content);
		Properties fields = new Properties();
		fields.putAll(upload.fields);
		try (OutputStream out = Files.newOutputStream(folder.resolve(name + ".properties"))) {
			fields.store(out, "support upload " + upload.fileName);
		}
		answer(exchange, String.format("Received %s (%s bytes) from %s, ticket %s: %s", name,
				upload.content.length, upload.fields.get("email"),
				upload.fields.get("ticketNumber"), upload.fields.get("subject")));
	}

	/**
	 * A multipart/form-data request: its plain fields and its file part.
	 */
	static class Multipart {
		/**
		 * The parts of the request (null if it is no multipart request).
		 */
		static Multipart read(HttpExchange exchange) throws IOException {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Matcher boundaryMatcher = contentType == null ? null
					: Pattern.compile("boundary=(\\S+)").matcher(contentType);
			if (boundaryMatcher == null || !boundaryMatcher.find()) {
				return null;
			}
			Multipart multipart = new Multipart();
			byte[] body = exchange.getRequestBody().readAllBytes();
			byte[] delimiter = ("--" + boundaryMatcher.group(1))
					.getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, delimiter, 0);
			while (start >= 0) {
				int headersStart = start + delimiter.length + 2;
				int next = indexOf(body, delimiter, headersStart);
				if (next < 0) {
					break;
				}
				int headersEnd = indexOf(body,
						"\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				String headers = new String(body, headersStart, headersEnd - headersStart,
						StandardCharsets.UTF_8);
				byte[] value = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				Matcher disposition = DISPOSITION.matcher(headers);
				if (disposition.find()) {
					if (disposition.group(2) != null) {
						multipart.fileName = disposition.group(2);
						multipart.content = value;
					} else {
						multipart.fields.put(disposition.group(1),
								new String(value, StandardCharsets.UTF_8));
					}
				}
				start = next;
			}
			return multipart;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		final Map<String, String> fields = new LinkedHashMap<>();

		String fileName;

		byte[] content;
	}

	private void answer(HttpExchange exchange, String text) throws IOException {
		ExchangeServer.reply(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, String> queryParameters(String query) {
		Map<String, String> parameters = new LinkedHashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return parameters;
	}

	/**
	 * Where a file of this name is stored (null for a name that is no plain file name).
	 */
	private Path stored(String fileName) {
		Path name = Path.of(fileName).getFileName();
		if (name == null || !name.toString().equals(fileName) || fileName.equals("..")) {
			return null;
		}
		return dataFolder.resolve(name);
	}
}
