package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import com.zalrito.mobilitylab.net.Server;

/**
 * B22: "send logs and data to support" goes through net/Server.upload to the host that
 * server_config.txt names, and is stored with its fields.
 */
public class SupportUploadTest {
	@Test
	public void uploadStoredWithFields() throws Exception {
		Files.write(Paths.get("server_config.txt"),
				("host=" + TestServers.baseUrl() + "/support/\n").getBytes());
		File zip = File.createTempFile("upload_log_and_data", ".zip");
		Files.write(zip.toPath(), "logs".getBytes());
		ArrayList<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("email", "me@test"));
		parameters.add(new BasicNameValuePair("ticketNumber", "T-7"));
		parameters.add(new BasicNameValuePair("subject", "crash"));
		parameters.add(new BasicNameValuePair("notes", "see logs"));
		String answer = Server.upload(zip.getPath(), parameters);
		assertTrue(answer, answer.startsWith("Received ") && answer.contains("ticket T-7"));
		String stored = answer.substring("Received ".length(), answer.indexOf(' ', 9));
		Path folder = TestServers.dataFolder().resolve("support");
		assertArrayEquals("logs".getBytes(), Files.readAllBytes(folder.resolve(stored)));
		Properties fields = new Properties();
		try (InputStream in = Files.newInputStream(folder.resolve(stored + ".properties"))) {
			fields.load(in);
		}
		assertEquals("see logs", fields.getProperty("notes"));
	}
}
