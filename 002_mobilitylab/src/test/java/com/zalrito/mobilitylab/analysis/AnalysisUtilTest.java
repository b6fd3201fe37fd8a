package com.zalrito.mobilitylab.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

import com.zalrito.mobilitylab.RegistryScan;
import com.zalrito.mobilitylab.cs.modelproviders.MetricDefinitionsUtil;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.HasDefaults;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.testsupport.EnsureMultipleTrials;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import io.jhdf.api.WritableGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Analysis of recordings (B13) as the program runs it: the analysis2 programs (their stand-in,
 * put in place by stubs/analysis2/install.sh) on a recording in monitorData, then the results read
 * into the trial's metrics, annotations, integrity log and status; reanalysis (C1) and clearing
 * (C2) of the metrics.
 */
public class AnalysisUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File apps;

	File data;

	File output;

	@Before
	public void setUp() throws Exception {
		RegistryScan.ensure();
		TransformManager.register(new TransformManager());
		apps = folder.newFolder("analysis2");
		data = folder.newFolder("monitorData");
		output = new File(folder.getRoot(), "analysis");
		Process install = new ProcessBuilder(new File("../stubs/analysis2/install.sh").getAbsolutePath(),
				apps.getPath()).inheritIO().start();
		assertEquals(0, install.waitFor());
	}

	@Test
	public void walkRecordingIsAnalysedIntoMetricsAndStatus() throws Exception {
		Trial trial = trial("Walk", "walk.h5", 1.0, "Left Foot", "Right Foot", "Lumbar");
		analyse(trial);
		assertTrue(new File(output, "walk_Analysis.h5").isFile());
		// strides of 1 s: 120 steps/min on both sides; 1.3 m strides
		assertEquals(120, trial.getMetricByGroupAndName("GAIT_LOWER_BI", "Cadence L").getMean(), 1);
		assertEquals(120, trial.getMetricByGroupAndName("GAIT_LOWER_BI", "Cadence R").getMean(), 1);
		assertEquals(1.3, trial.getMetricByGroupAndName("GAIT_LOWER_BI", "Stride Length L").getMean(), 0.05);
		assertEquals(Trial.TrialAnalysisStatus.VALID, trial.getAnalysisStatus());
		assertEquals((int) MetricDefinitionsUtil.getAnalysisVersion("Walk"), (int) trial.getAnalysisVersion());
		assertNotNull(trial.provideAnnotationByName("Start walking"));
	}

	@Test
	public void forcedReanalysisRecomputesIntoTheSameMetrics() throws Exception {
		Trial trial = trial("Walk", "walk.h5", 1.0, "Left Foot", "Right Foot", "Lumbar");
		analyse(trial);
		int metrics = trial.provideMetricsAsList().size();
		// up to date: only a forced run (Reanalyze data, "Force update") takes it again
		assertFalse(AnalysisUtil.trialNeedsReanalyzing(trial, data.getPath(), false));
		assertTrue(AnalysisUtil.trialNeedsReanalyzing(trial, data.getPath(), true));
		write(new File(data, "walk.h5"), 0.8, "Left Foot", "Right Foot", "Lumbar");
		analyse(trial);
		assertEquals(150, trial.getMetricByGroupAndName("GAIT_LOWER_BI", "Cadence L").getMean(), 1);
		assertEquals(metrics, trial.provideMetricsAsList().size());
	}

	@Test
	public void clearedMetricsAreGoneAndTheTrialIsDueForAnalysis() throws Exception {
		Trial trial = trial("Walk", "walk.h5", 1.0, "Left Foot", "Right Foot", "Lumbar");
		analyse(trial);
		AnalysisUtil.clearPersistedMetrics();
		assertTrue(trial.provideMetricsAsList().isEmpty());
		assertTrue(trial.getMetrics().stream().allMatch(Metric::provideDeleted));
		assertTrue(AnalysisUtil.trialNeedsReanalyzing(trial, data.getPath(), false));
	}

	@Test
	public void failedIntegrityConstraintMarksTheTrial() throws Exception {
		Trial trial = trial("Walk", "slow.h5", 1.0, "Left Foot", "Right Foot", "Lumbar");
		IntegrityConstraint constraint = TransformManager.get().createDomainObject(IntegrityConstraint.class);
		constraint.setMetricGroup("GAIT_LOWER_BI");
		constraint.setMetricName("Cadence");
		constraint.setConstraintType(IntegrityConstraint.ConstraintType.LESS_THAN);
		constraint.setValue(100);
		constraint.setTestDefinition(trial.getTestDefinition());
		trial.getTestDefinition().getIntegrityConstraints().add(constraint);
		analyse(trial);
		assertTrue(trial.getLog(), trial.getLog().contains(constraint.getMessageID()));
		assertEquals(Trial.TrialAnalysisStatus.ERROR, trial.getAnalysisStatus());
	}

	@Test
	public void missingSensorsMissingResultsAndMissingRecordingAreErrors() throws Exception {
		// a sway test needs the lumbar sensor: the program reports it and the trial shows an error
		Trial sway = trial("Sway", "feet.h5", 1.0, "Left Foot", "Right Foot");
		analyse(sway);
		assertTrue(sway.getLog(), sway.getLog().contains("SENSORS_MISSING"));
		assertEquals(Trial.TrialAnalysisStatus.ERROR, sway.getAnalysisStatus());
		// no analysis file: not analysed
		Trial walk = trial("Walk", "none.h5", 1.0, "Lumbar");
		AnalysisUtil.addMetrics(walk, output.getPath());
		assertEquals(Trial.TrialAnalysisStatus.NOT_ANALYZED, walk.getAnalysisStatus());
		assertEquals("Error::" + AnalysisUtil.ANALYSIS_ERROR_NO_RESULTS_ID, walk.getLog());
		// no recording: the program fails and the trial is not reanalysed later
		Files.delete(new File(data, "none.h5").toPath());
		assertFalse(AnalysisUtil.trialNeedsReanalyzing(walk, data.getPath(), true));
		analyse(walk);
		assertEquals(Trial.TrialAnalysisStatus.ERROR, walk.getAnalysisStatus());
		assertEquals("Error::UNKNOWN_ERROR", walk.getLog());
	}

	private void analyse(Trial trial) {
		EnsureMultipleTrials.reanalizeTrials(List.of(trial), apps.getPath() + File.separator, data.getPath(),
				apps.getPath(), output.getPath());
	}

	/** A trial of the test on a new recording of the sensors, walking with the stride time. */
	private Trial trial(String test, String fileName, double stride, String... labels) throws Exception {
		write(new File(data, fileName), stride, labels);
		Study study = new Study();
		// the study's default properties (its error maps among them), as the program sets them at start-up
		Registry.query(HasDefaults.HasDefaultsHandler.class).addKeys(Study.class).impl().populateDefaults(study);
		StudySubject subject = new StudySubject();
		subject.setStudy(study);
		Session session = new Session();
		session.setStudySubject(subject);
		TestDefinition definition = new TestDefinition();
		definition.setStudy(study);
		definition.setTestName(test);
		definition.setConditionName("");
		definition.setStartDelay(3);
		definition.setEndDelay(0);
		Trial trial = new Trial();
		trial.setSession(session);
		trial.setTestDefinition(definition);
		DataUpload upload = new DataUpload();
		upload.setFileName(fileName);
		trial.setDataUpload(upload);
		trial.setDate(new Date(1700000000000L));
		trial.setConfirmationStatus(Trial.TrialConfirmationStatus.KEEP);
		TransformManager.get().registerDomainObjects(List.of(study, subject, session, definition, trial, upload));
		return trial;
	}

	/**
	 * A recording (the layout of the recording stand-in, HdfRecordingClient) of 40 s at 128 Hz:
	 * the sensors upright (gravity on x), swaying a little; each foot swings for 35% of the stride
	 * (pitch rate up to 300 degrees/s, 1.3 m forward), the right one half a stride later; one
	 * annotation.
	 */
	static void write(File file, double stride, String... labels) {
		double rate = 128;
		int n = (int) (40 * rate);
		try (WritableHdfFile hdf = HdfFile.write(file.toPath())) {
			String[] caseIds = new String[labels.length];
			WritableGroup sensors = hdf.putGroup("Sensors");
			for (int s = 0; s < labels.length; s++) {
				caseIds[s] = "SI-00" + s;
				long[] time = new long[n];
				double[][] acc = new double[n][3], gyro = new double[n][3];
				for (int i = 0; i < n; i++) {
					double t = i / rate;
					time[i] = 1700000000000000L + (long) (t * 1e6);
					acc[i][0] = 9.81;
					acc[i][1] = 0.2 * Math.sin(2 * Math.PI * 0.5 * t) + 0.01 * Math.sin(37 * t);
					acc[i][2] = 0.1 * Math.sin(2 * Math.PI * 0.3 * t) + 0.01 * Math.cos(41 * t);
					gyro[i][2] = Math.toRadians(3 * Math.sin(2 * Math.PI * t));
					double phase = (t / stride + (labels[s].startsWith("Right") ? 0.5 : 0)) % 1.0;
					if (labels[s].endsWith("Foot") && t > 4 && t < 38 && phase >= 0.65) {
						double u = (phase - 0.65) / 0.35, swing = 0.35 * stride;
						gyro[i][1] = Math.toRadians(300 * Math.sin(Math.PI * u));
						acc[i][2] += 2 * Math.PI * 1.3 / (swing * swing) * Math.sin(2 * Math.PI * u);
					} else if (labels[s].endsWith("Foot") && t > 4 && t < 38 && (phase < 0.1 || phase >= 0.55)) {
						double u = phase < 0.1 ? phase / 0.1 : (phase - 0.55) / 0.1;
						gyro[i][1] = Math.toRadians(-80 * Math.sin(Math.PI * u));
					}
				}
				WritableGroup sensor = sensors.putGroup(caseIds[s]);
				sensor.putDataset("Time", time);
				sensor.putDataset("Accelerometer", acc);
				sensor.putDataset("Gyroscope", gyro);
				sensor.putAttribute("Label", labels[s]);
			}
			hdf.putAttribute("FileFormatVersion", 1);
			hdf.putAttribute("CaseIdList", caseIds);
			hdf.putAttribute("MonitorLabelList", labels);
			hdf.putGroup("Annotations").putDataset("Start walking", new double[] { 4.0 });
		}
	}
}
