package com.zalrito.mobilitylab.exchangeserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.zalrito.mobilitylab.opdm.MobilityLabController;

/**
 * C13: the study data server takes a login's study, subject, session and recording as the
 * synchronisation command sends them (opdm/MobilityLabController); a bad login and another
 * login's study are refused.
 */
public class StudyDataServerTest {
	private static int id(String response) {
		Matcher matcher = Pattern.compile("<success>true</success><message>(\\d+)</message>")
				.matcher(response);
		assertTrue(response, matcher.find());
		return Integer.parseInt(matcher.group(1));
	}

	@Test
	public void studySubjectSessionAndRecordingStored() throws Exception {
		String base = TestServers.baseUrl() + "/data/";
		String user = TestServers.newUser("pw");
		assertFalse(MobilityLabController.testStudyAccess(user, "wrong", base, "Gait")
				.contains("<success>true</success>"));
		int study = id(MobilityLabController.addStudy(user, "pw", base, "Gait", "d"));
		assertEquals(study, id(MobilityLabController.testStudyAccess(user, "pw", base, "Gait")));
		int subject = id(MobilityLabController.addSubject(user, "pw", base, "S1", study, false,
				1980, ""));
		int session = id(MobilityLabController.addSession(user, "pw", base, study, "notes"));
		File archive = File.createTempFile("trial-", ".zip");
		Files.write(archive.toPath(), "archive".getBytes());
		int stored = id(MobilityLabController.uploadMlab(user, "pw", base, archive.getPath(), study,
				session, "Walk", subject, new Date(), ""));
		assertTrue(Files.exists(TestServers.dataFolder().resolve("studydata")
				.resolve(stored + "-" + archive.getName())));
		String other = TestServers.newUser("pw");
		String refused = MobilityLabController.addSubject(other, "pw", base, "S2", study, false,
				1980, "");
		assertTrue(refused, refused.contains("<success>false</success>"));
		assertFalse(MobilityLabController.addStudy(user, "pw", base, "Gait", "")
				.contains("<success>true</success>"));
	}
}
