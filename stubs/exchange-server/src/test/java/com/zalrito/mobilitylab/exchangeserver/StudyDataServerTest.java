package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import com.zalrito.motionstudio.util.NetUtil;

/**
 * C13: the study data server takes a login's study, subject, session and recording as the
 * synchronisation command sends them; a bad login and another login's study are refused.
 */
public class StudyDataServerTest {
	private static List<NameValuePair> form(String... namesAndValues) {
		List<NameValuePair> form = new ArrayList<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return form;
	}

	private static String id(String response) {
		Matcher matcher = Pattern.compile("<success>true</success><message>(\\d+)</message>")
				.matcher(response);
		assertTrue(response, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void studySubjectSessionAndRecordingStored() throws Exception {
		String base = TestServers.baseUrl() + "/data/";
		String user = TestServers.newUser("pw");
		assertEquals("badlogin", NetUtil.getString(base + "sessions/create_xml",
				form("login", user, "password", "wrong"), null));
		String study = id(NetUtil.getString(base + "studies/add_mlab",
				form("login", user, "password", "pw", "name", "Gait", "description", "d"), null));
		assertEquals(study, id(NetUtil.getString(base + "studies/test_access",
				form("login", user, "password", "pw", "name", "Gait"), null)));
		String subject = id(NetUtil.getString(base + "subjects/create_mlab",
				form("login", user, "password", "pw", "publicID", "S1", "study", study, "control",
						"false", "birth_date", "1980-01-01", "details", ""),
				null));
		String session = id(NetUtil.getString(base + "data_groups/create_mlab",
				form("login", user, "password", "pw", "kind", "Visit", "study_id",
						study, "details", "notes"),
				null));
		File archive = File.createTempFile("trial-", ".zip");
		Files.write(archive.toPath(), "archive".getBytes());
		String stored = id(NetUtil.uploadFile(base + "io/upload_mlab_file", archive.getPath(),
				form("login", user, "password", "pw", "study", study, "subjectId", subject,
						"sessionId", session, "testType", "Walk", "dateTime", "20261217080000",
						"details", ""),
				null));
		assertTrue(Files.exists(TestServers.dataFolder().resolve("studydata")
				.resolve(stored + "-" + archive.getName())));
		String other = TestServers.newUser("pw");
		String refused = NetUtil.getString(base + "subjects/create_mlab",
				form("login", other, "password", "pw", "publicID", "S2", "study", study), null);
		assertTrue(refused, refused.contains("<success>false</success>"));
		assertFalse(NetUtil.getString(base + "studies/add_mlab",
				form("login", user, "password", "pw", "name", "Gait"), null)
				.contains("<success>true</success>"));
	}
}
