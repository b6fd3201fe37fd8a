/*
 * A one-time setup prepares everything the tests read. It sets the install folder property when
 * the build gives none, starts the page and runs install.sh, which must exit with 0. It then adds
 * a subject R-01, writes walk and sway HDF5 recordings with jhdf through write(), and turns both
 * into trials. The setup loads those trials through ModelProvider and runs AnalyzeTrialsProgress
 * on the test thread, which must report success. resultsPagesReadTheAnalysis queries
 * get_trial_metrics, get_metric_analysis_data and get_stabilogram_data on the analysis files. The
 * export test builds an ExportContentDefinition from JSON and runs
 * RcpExportUtil.exportInlineButton on a thread while the display is pumped, then inspects the
 * single zip produced.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.JsonObjectSerializer;

import com.zalrito.common.jvm.util.ReturnStatus;
import com.zalrito.mobilitylab.cs.export.ExportContentDefinition;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.progress.AnalyzeTrialsProgress;
import com.zalrito.mobilitylab.util.RcpExportUtil;
import com.zalrito.motionstudio.Activator;
import com.zalrito.motionstudio.util.AnalysisUtilRcp;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.WritableGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A subject's Walk and Sway recordings made trials (create_trial_from_recording) and analysed as
 * "Reanalyze data" runs it (AnalyzeTrialsProgress, with the analysis2 programs' stand-in put in
 * place by stubs/analysis2/install.sh); then the results pages' requests (B14) and the page's
 * export (B17: what export_to_csv runs once its directory dialog has given the folder) on them.
 */
public class ResultsAndExportTest {
	/**
	 * One shared mapper parses every servlet answer.
	 */
	static ObjectMapper mapper = new ObjectMapper();

	/**
	 * The localId of subject R-01, used to create, list and export the trials.
	 */
	static String subjectLocalId;

	/**
	 * The trial JSON of the walk recording, picked because its fileName contains "Walk".
	 */
	static JsonNode walk;

	/**
	 * Any trial whose fileName lacks "Walk"; with the two trials made here, that is the sway
	 * trial.
	 */
	static JsonNode sway;

	@BeforeClass
	public static void analyseASubjectsRecordings() throws Exception {
		// A new temporary root for the install folder and both recordings.
		File root = Files.createTempDirectory("results").toFile();
		// the host's install folder, where the analysis2 programs are (unless the build gives one)
		if (System.getProperty(Activator.INSTALL_DIRECTORY_PROPERTY) == null) {
			// Only set when no value is already present, pointing into the temporary root.
			System.setProperty(Activator.INSTALL_DIRECTORY_PROPERTY, new File(root, "install").getPath());
		}
		PageSession.start();
		// The script path is resolved relative to the working directory and receives the analysis
		// apps folder as its argument; inheritIO shows its output in the test log.
		Process install = new ProcessBuilder(new File("../stubs/analysis2/install.sh").getAbsolutePath(),
				AnalysisUtilRcp.ANALYSIS_APPS_FOLDER_PATH).inheritIO().start();
		assertEquals(0, install.waitFor());
		PageSession.post("add_study", "name", "Results", "description", "", "isResearchRelease", "false");
		// Only publicId is sent for this subject.
		subjectLocalId = mapper.readTree(PageSession.post("add_study_subject", "isSiteQualificationSubject", "false",
				"publicId", "R-01").text).get("subject").get("localId").asText();
		// Walk has three sensors and offset 0; sway's offset of 60 starts its times 60 s later, so
		// the two recordings' times differ.
		write(new File(root, "walk.h5"), 0, "Left Foot", "Right Foot", "Lumbar");
		write(new File(root, "sway.h5"), 60, "Lumbar", "Sternum");
		assertEquals(200, PageSession.post("create_trial_from_recording", "filename", new File(root, "walk.h5").getPath(),
				"subjectId", "0", "subjectLocalId", subjectLocalId, "testName", "Walk", "conditionName", "Open Ended").status);
		assertEquals(200, PageSession.post("create_trial_from_recording", "filename", new File(root, "sway.h5").getPath(),
				"subjectId", "0", "subjectLocalId", subjectLocalId, "testName", "Sway", "conditionName",
				"Feet Apart, Eyes Open, Firm Surface").status);
		List<Trial> trials = new ArrayList<>();
		// Gathers both trials from every session of the subject, so the analysis can run on both.
		for (JsonNode session : mapper.readTree(PageSession.post("get_study_subject", "id", "0", "localId", subjectLocalId).text)
				.get("sessions")) {
			for (JsonNode trial : session.get("trials")) {
				if (trial.get("fileName").asText().contains("Walk")) {
					walk = trial;
				} else {
					sway = trial;
				}
				// The persistent Trial is looked up by id 0 and the trial's numeric localId.
				trials.add(ModelProvider.getInstance().getTrial(0, trial.get("localId").asLong()));
			}
		}
		ReturnStatus status = new ReturnStatus();
		// The analysis runs synchronously here, and its outcome is read from status.
		new AnalyzeTrialsProgress(trials, status, false).run(new NullProgressMonitor());
		assertTrue(status.getMessage(), status.success());
	}

	static String analysisFile(JsonNode trial) {
		// Only a trailing .h5 is replaced: "a.h5" gives "a_Analysis.h5".
		return trial.get("fileName").asText().replaceAll("\\.h5$", "_Analysis.h5");
	}

	@Test
	public void resultsPagesReadTheAnalysis() throws Exception {
		// One stride per second on each foot is two steps a second, 2 × 60 = 120 steps a minute,
		// checked within ±1.
		JsonNode metrics = mapper.readTree(PageSession.post("get_trial_metrics", "id", "0", "localId",
				walk.get("localId").asText()).text);
		// strides of one second
		assertEquals(120, metrics.path("GAIT_LOWER_BI/Cadence L").path("mean").asDouble(), 1);
		// metricPath addresses a dataset inside the walk's analysis file.
		JsonNode matrix = mapper.readTree(PageSession.post("get_metric_analysis_data", "analysisFile", analysisFile(walk),
				"metricPath", "/Measures/Gait/Lower Limb/Cadence/values").text).path("metricMatrix");
		// one row per side, one value per stride
		assertEquals(2, matrix.size());
		// Row 1 must hold one value for each right-side cadence value that get_trial_metrics
		// reports.
		assertEquals(metrics.path("GAIT_LOWER_BI/Cadence R").path("values").size(), matrix.get(1).size());
		// Sway has Lumbar and Sternum sensors, and each stabilogram answer has two rows.
		JsonNode stabilogram = mapper.readTree(PageSession.post("get_stabilogram_data", "analysisFile", analysisFile(sway)).text);
		assertEquals(2, stabilogram.path("lumbarStabilogramMatrix").size());
		assertEquals(2, stabilogram.path("sternumStabilogramMatrix").size());
		JsonNode swayMetrics = mapper.readTree(PageSession.post("get_trial_metrics", "id", "0", "localId",
				sway.get("localId").asText()).text);
		// The sine terms on the y and z axes make the sway RMS greater than zero.
		assertTrue(swayMetrics.path("POSTURAL_SWAY_ACC/RMS Sway").path("mean").asDouble() > 0);
		// a walk has no stabilogram; nothing outside the analysis folder is read
		assertTrue(mapper.readTree(PageSession.post("get_stabilogram_data", "analysisFile", analysisFile(walk)).text)
				.path("lumbarStabilogramMatrix").isNull());
		// A path that leaves the analysis folder is refused with 500.
		assertEquals(500, PageSession.post("get_metric_analysis_data", "analysisFile", "../monitorData/" + walk.get("fileName")
				.asText(), "metricPath", "/Sensors").status);
	}

	@Test
	public void exportWritesMetricsMetadataAndRecordingsZipped() throws Exception {
		// The export folder starts empty, so the counts below cover only this export's output.
		File exports = Files.createTempDirectory("exports").toFile();
		// what export_to_csv hands on once the export folder is chosen in its directory dialog
		ExportContentDefinition definition = Registry.impl(JsonObjectSerializer.class).deserialize(
				"{\"exportOptions\":{\"includeCompactMetricsCsv\":true,\"includeVerboseMetricsCsv\":true,"
						+ "\"includeMetadataXml\":true,\"includeRecordingData\":true,\"compressData\":true,"
						+ "\"interactive\":false}}",
				ExportContentDefinition.class);
		// Id 0 together with the subject's localId names the subject the export covers.
		definition.setBaseObjectId(0);
		definition.setBaseObjectLocalId(Long.parseLong(subjectLocalId));
		definition.populateAnalysisScopeFromString("subject");
		// This is the folder that the directory dialog would otherwise supply.
		definition.getExportOptions().setExportParentFolder(exports.getPath());
		// on a thread of its own, as the request runs it
		Thread export = new Thread(() -> RcpExportUtil.exportInlineButton(PageSession.view, definition, new ReturnStatus()));
		export.start();
		// The display is pumped while the export thread runs, so any UI work it hands to the
		// display can run.
		PageSession.pumpUntil(() -> !export.isAlive(), 120000);
		// With compressData set, the result is exactly one zip and no folder is left behind.
		assertEquals(1, exports.listFiles((dir, name) -> name.endsWith(".zip")).length);
		assertEquals(0, exports.listFiles(File::isDirectory).length);
		try (ZipFile zip = new ZipFile(exports.listFiles()[0])) {
			// Entry names are collected once so that every assertion can print them on failure.
			List<String> names = zip.stream().map(e -> e.getName()).toList();
			assertTrue(names.toString(), names.contains("metrics/Walk_trials.csv"));
			assertTrue(names.toString(), names.contains("metrics/Sway_trials.csv"));
			assertTrue(names.toString(), names.contains("metadata/SubjectMetadata.xml"));
			assertTrue(names.toString(), names.contains("recordings/" + walk.get("fileName").asText()));
			// The walk summary CSV must carry the Cadence L metric.
			String summary = new String(zip.getInputStream(zip.getEntry("metrics/Walk_trials.csv")).readAllBytes());
			assertTrue(summary, summary.contains("Cadence L"));
		}
	}

	/**
	 * A recording as the recording stand-in writes it: 40 s at 128 Hz, gravity on x, a little sway;
	 * the feet step every second (swing 35% of the stride, 1.3 m), the right half a stride later.
	 */
	static void write(File file, long offset, String... labels) {
		// 40 s at 128 samples per second gives n = 5120 samples per sensor.
		double rate = 128;
		int n = (int) (40 * rate);
		try (WritableHdfFile hdf = HdfFile.write(file.toPath())) {
			String[] caseIds = new String[labels.length];
			WritableGroup sensors = hdf.putGroup("Sensors");
			for (int s = 0; s < labels.length; s++) {
				// Case ids follow the sensor index: SI-000, SI-001 and so on.
				caseIds[s] = "SI-00" + s;
				long[] time = new long[n];
				double[][] acc = new double[n][3], gyro = new double[n][3];
				for (int i = 0; i < n; i++) {
					double t = i / rate;
					// Time in microseconds is (base + offset) seconds × 1e6 plus t; sample 128
					// lies exactly 1000000 µs after sample 0.
					time[i] = (1700000000L + offset) * 1000000L + (long) (t * 1e6);
					// Constant 9.81 on x gives each sensor a fixed gravity axis.
					acc[i][0] = 9.81;
					acc[i][1] = 0.2 * Math.sin(2 * Math.PI * 0.5 * t) + 0.01 * Math.sin(37 * t);
					acc[i][2] = 0.1 * Math.sin(2 * Math.PI * 0.3 * t) + 0.01 * Math.cos(41 * t);
					// The fractional second is the stride phase, with the right foot shifted by
					// half a stride: at t = 1.2 the left foot is at 0.2 and the right at 0.7.
					double phase = (t + (labels[s].startsWith("Right") ? 0.5 : 0)) % 1.0;
					// Only feet, and only from 4 s to 38 s, swing in the last 35% of each stride;
					// u runs 0 to 1 across it, and the gyro peaks at 300 °/s when u = 0.5.
					if (labels[s].endsWith("Foot") && t > 4 && t < 38 && phase >= 0.65) {
						double u = (phase - 0.65) / 0.35;
						gyro[i][1] = Math.toRadians(300 * Math.sin(Math.PI * u));
						// Amplitude 2π × 1.3 / 0.35² ≈ 66.7 on z over the swing.
						acc[i][2] += 2 * Math.PI * 1.3 / (0.35 * 0.35) * Math.sin(2 * Math.PI * u);
					} else if (labels[s].endsWith("Foot") && t > 4 && t < 38 && (phase < 0.1 || phase >= 0.55)) {
						// In the 0.1 s windows at phase 0–0.1 and 0.55–0.65, the foot gets a
						// negative gyro half-sine peaking at −80 °/s.
						gyro[i][1] = Math.toRadians(-80 * Math.sin(Math.PI * (phase < 0.1 ? phase : phase - 0.55) / 0.1));
					}
				}
				WritableGroup sensor = sensors.putGroup(caseIds[s]);
				sensor.putDataset("Time", time);
				sensor.putDataset("Accelerometer", acc);
				sensor.putDataset("Gyroscope", gyro);
				sensor.putAttribute("Label", labels[s]);
			}
			// The file-level attributes list every case id and label in the same order as the
			// sensor groups.
			hdf.putAttribute("FileFormatVersion", 1);
			hdf.putAttribute("CaseIdList", caseIds);
			hdf.putAttribute("MonitorLabelList", labels);
			// An empty Annotations group is written alongside Sensors.
			hdf.putGroup("Annotations");
		}
	}
}
