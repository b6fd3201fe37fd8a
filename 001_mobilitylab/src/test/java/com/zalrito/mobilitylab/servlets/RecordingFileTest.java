/*
 * Starts the page once and adds a study and a subject with publicId R-7, whose localId all the
 * requests use. record() writes a two-second .h5 for one sensor with the host's
 * HdfRecordingClient. The first test answers get_local_filename's file dialog with simulated key
 * presses. It polls get_message until a FILE message returns the path, then calls
 * create_trial_from_recording. The test checks the copy that lands in monitorData, the new trial
 * and the subject metadata export. The last test shows export_analysis_hdf failing until an
 * analysis file exists, then copying that file to the path typed into the save dialog.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.HdfRecordingClient;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B20: a trial is made from an .h5 recording the user picks (get_local_filename,
 * create_trial_from_recording); B18: a trial's analysis file is copied where the user saves it
 * (export_analysis_hdf). The recording is written by the host's own recording writer.
 */
public class RecordingFileTest {
	/**
	 * One shared mapper parses every JSON answer in this class.
	 */
	static ObjectMapper mapper = new ObjectMapper();

	/**
	 * The subject's localId from add_study_subject, sent as subjectLocalId or localId with the
	 * fixed id 0.
	 */
	static String subjectLocalId;

	/**
	 * A temporary folder holding the recordings written here and the export target.
	 */
	static File folder;

	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
		folder = Files.createTempDirectory("recordings").toFile();
		PageSession.post("add_study", "name", "Recordings", "description", "", "isResearchRelease", "false");
		// publicId R-7, testName and conditionName become parts of the stored recording's name.
		subjectLocalId = mapper.readTree(PageSession.post("add_study_subject", "isSiteQualificationSubject", "false",
				"publicId", "R-7", "firstName", "Rae", "lastName", "Ng", "height", "171", "gender", "Female", "notes", "",
				"dob", "1960-03-04").text).get("subject").get("localId").asText();
	}

	/**
	 * Builds the sample lists in memory, then writes them as one .h5 file in folder under the
	 * given name.
	 */
	public static File record(String name, long startMicros) throws Exception {
		HdfRecordingClient.SensorData sensor = new HdfRecordingClient.SensorData(
				new DataStream.StreamedSensor(101, "SI-000101", null));
		// 256 samples at 128 per second give two seconds of data.
		for (int sample = 0; sample < 256; sample++) {
			// The multiplication is done in long before dividing: sample 1 gives startMicros +
			// 1000000/128 = +7812, and sample 255 gives +1992187 microseconds.
			long time = startMicros + sample * 1000000L / 128;
			double[] values = new double[9];
			sensor.sensor.sample(time, values);
			sensor.times.add(time);
			sensor.samples.add(values);
		}
		File file = new File(folder, name);
		HdfRecordingClient.write(file, List.of(sensor), Collections.emptyMap(), false);
		return file;
	}

	/**
	 * Walks every session and trial of the subject and returns the first trial whose fileName
	 * contains the given part, or null when none does.
	 */
	static JsonNode trialOf(String fileNamePart) throws Exception {
		JsonNode subject = mapper.readTree(PageSession.post("get_study_subject", "id", "0", "localId", subjectLocalId).text);
		for (JsonNode session : subject.get("sessions")) {
			for (JsonNode trial : session.get("trials")) {
				if (trial.get("fileName").asText().contains(fileNamePart)) {
					return trial;
				}
			}
		}
		return null;
	}

	/**
	 * The response text is the assertion message, so a refusal shows the servlet's error.
	 */
	public static void createTrial(File recording, String testName, String conditionName) {
		PageSession.PostResult result = PageSession.post("create_trial_from_recording", "filename",
				recording.getPath(), "subjectId", "0", "subjectLocalId", subjectLocalId, "testName", testName,
				"conditionName", conditionName);
		assertEquals(result.text, 200, result.status);
	}

	@Test
	public void aPickedRecordingBecomesATrialOfTheSubject() throws Exception {
		// Milliseconds times 1000 gives the start in microseconds, the unit record() works in.
		long start = 1767225600000L * 1000L;
		File recording = record("walk.h5", start);
		// This first poll opens client 2020's message queue, so the FILE message sent once the
		// dialog is answered is queued for it.
		PageSession.post("get_message", "messageClientId", "2020");
		// The answer is scheduled before the request, but the display only runs it while it is
		// pumped below.
		AtomicBoolean answered = PageSession.answerFileDialog(recording.getPath(), 2000);
		assertEquals(200, PageSession.post("get_local_filename").status);
		PageSession.pumpUntil(answered::get, 30000);
		String[] picked = new String[1];
		// Polls on every pump pass and keeps the first answer that carries a FILE message.
		PageSession.pumpUntil(() -> {
			String message = PageSession.post("get_message", "messageClientId", "2020").text;
			if (message.contains("\"FILE\"")) {
				picked[0] = message;
			}
			return picked[0] != null;
		}, 30000);
		String filename = mapper.readTree(picked[0]).get("data").get("filename").asText();
		// The answer gives the canonical form of the picked path.
		assertEquals(recording.getCanonicalPath(), filename);

		createTrial(new File(filename), "Walk", "6-Minute");
		File monitorData = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "monitorData");
		// start/1000 turns microseconds back into milliseconds, formatted in the local time zone;
		// the trial's file is named stamp-R-7-Walk-6-Minute.h5.
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(start / 1000));
		File stored = new File(monitorData, stamp + "-R-7-Walk-6-Minute.h5");
		// The copy into monitorData finishes after the request returns, so the display is pumped
		// until it exists.
		PageSession.pumpUntil(stored::exists, 30000);
		// The stored file must be a byte-for-byte copy of the picked recording.
		assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(stored.toPath()));
		JsonNode trial = trialOf(stamp);
		assertEquals(stored.getName(), trial.get("fileName").asText());
		// A trial made from a recording starts with confirmationStatus KEEP.
		assertEquals("KEEP", trial.get("confirmationStatus").asText());
		File export = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(), "export/R-7/SubjectMetadata.xml");
		// Making the trial also writes the subject's metadata under export/R-7, which happens
		// later, so the test waits for it.
		PageSession.pumpUntil(export::exists, 30000);
	}

	@Test
	public void onlyARecordingFileMakesATrial() throws Exception {
		// A file with an .h5 name but text content is refused with 500, as is a path with no file
		// behind it.
		File notes = new File(folder, "notes.h5");
		Files.writeString(notes.toPath(), "not a recording");
		assertEquals(500, PageSession.post("create_trial_from_recording", "filename", notes.getPath(), "subjectId",
				"0", "subjectLocalId", subjectLocalId, "testName", "Walk", "conditionName", "6-Minute").status);
		assertEquals(500, PageSession.post("create_trial_from_recording", "filename",
				new File(folder, "missing.h5").getPath(), "subjectId", "0", "subjectLocalId", subjectLocalId,
				"testName", "Walk", "conditionName", "6-Minute").status);
	}

	@Test
	public void theAnalysisFileOfATrialIsCopiedWhereTheUserSaves() throws Exception {
		// A different start than the first test's, so this trial's stamp is unique and trialOf
		// finds only it.
		long start = 1767229200000L * 1000L;
		createTrial(record("second.h5", start), "Walk", "6-Minute");
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(start / 1000));
		// The trial appears some time after the request, so it is looked up on each pump pass;
		// BooleanSupplier cannot throw checked exceptions, so they are rethrown as AssertionError.
		PageSession.pumpUntil(() -> {
			try {
				return trialOf(stamp) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 30000);
		JsonNode trial = trialOf(stamp);
		String localId = trial.get("localId").asText();
		// With no analysis file in place yet, the export is refused with 500.
		assertEquals(500, PageSession.post("export_analysis_hdf", "id", "0", "localId", localId).status);
		// the analysis result of the trial (B13 writes it; here it is put in place)
		File analysis = new File(WorkspaceUtil.getWorkingDataDirectoryAsFile(),
				"analysis/" + trial.get("fileName").asText().replace(".h5", "_Analysis.h5"));
		// The analysis folder may not exist yet; Files.copy needs its parent.
		analysis.getParentFile().mkdirs();
		// Any readable recording will do as the analysis file's content.
		Files.copy(record("analysis.h5", start).toPath(), analysis.toPath());
		File copy = new File(folder, "copy/second_analysis.h5");
		copy.getParentFile().mkdirs();
		// Types the save path into the next file dialog, 1.5 s after this call.
		PageSession.answerFileDialog(copy.getPath(), 1500);
		assertEquals(200, PageSession.post("export_analysis_hdf", "id", "0", "localId", localId).status);
		// The copy is written asynchronously, so the test waits until its length matches before
		// comparing bytes.
		PageSession.pumpUntil(() -> copy.length() == analysis.length(), 30000);
		assertArrayEquals(Files.readAllBytes(analysis.toPath()), Files.readAllBytes(copy.toPath()));
		// Exporting copies the analysis file and leaves the original in place.
		assertTrue(analysis.exists());
	}
}
