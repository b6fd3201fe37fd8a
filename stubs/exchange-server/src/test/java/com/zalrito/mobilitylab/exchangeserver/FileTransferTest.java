package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.motionstudio.util.NetUtil;

/**
 * B23 and D3: a recording uploaded as the program sends it is stored and its data upload marked;
 * it downloads again as the program asks for it. A damaged upload and an unknown file are
 * refused.
 */
public class FileTransferTest {
	@Test
	public void uploadStoredAndMarkedThenDownloaded() throws Exception {
		ServerContainer container = TestServers.container();
		String base = TestServers.baseUrl() + "/module";
		File recording = File.createTempFile("trial-", ".h5");
		Files.write(recording.toPath(), ("recorded " + System.nanoTime()).getBytes());
		long uploadId = container.inTransaction(() -> {
			DataUpload upload = new DataUpload(recording.getName());
			upload.setUploaded(false);
			container.getEntityManager().persist(upload);
			return upload.getId();
		});
		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("dateTime", "2026-12-17 08:00:00"));
		parameters.add(new BasicNameValuePair("md5", CryptUtil.md5(recording)));
		assertEquals("Success",
				NetUtil.uploadFile(base + "/upload", recording.getPath(), parameters, null));
		DataUpload marked = container.inTransaction(
				() -> container.getEntityManager().find(DataUpload.class, uploadId));
		assertTrue(marked.getUploaded());
		assertEquals(CryptUtil.md5(recording), marked.getMd5());
		File downloaded = new File(recording.getPath() + ".back");
		ArrayList<NameValuePair> query = new ArrayList<>();
		query.add(new BasicNameValuePair("fileName", recording.getName()));
		assertTrue(NetUtil.getFile(new ReturnStatus(), base + "/download", query,
				new ArrayList<>(), downloaded));
		assertArrayEquals(Files.readAllBytes(recording.toPath()),
				Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void damagedUploadAndUnknownFileRefused() throws Exception {
		String base = TestServers.baseUrl() + "/module";
		File recording = File.createTempFile("damaged-", ".h5");
		Files.write(recording.toPath(), "content".getBytes());
		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("md5", CryptUtil.md5("other content")));
		assertNotEquals("Success",
				NetUtil.uploadFile(base + "/upload", recording.getPath(), parameters, null));
		ArrayList<NameValuePair> query = new ArrayList<>();
		query.add(new BasicNameValuePair("fileName", recording.getName()));
		assertFalse(NetUtil.getFile(new ReturnStatus(), base + "/download", query, null,
				new File(recording.getPath() + ".back")));
	}
}
