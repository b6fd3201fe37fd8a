/*
 * Recording runs against SimulatedHardwareSupport's simulated sensors and access point. Setup
 * registers the model provider if needed and selects one study, subject, test and condition for
 * every test. Each test builds a Recorder and drives it with UiRequest values, reading back
 * getViewState. Recorder stands for the view with a ViewBase that records each reported state. Its
 * processRecording turns the saved file into a Trial through RCPModelProvider and then reports
 * analysis as complete. The main test checks the state sequence and the recorded file: its
 * location under monitorData, MD5, duration, case IDs and annotation time. The other tests expect
 * HW_ERROR when sensors stay docked or when there is no access point.
 */
package com.zalrito.mobilitylab.views;

import static com.zalrito.mobilitylab.SimulatedHardwareSupport.hardware;
import static com.zalrito.mobilitylab.SimulatedHardwareSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrito.Context;
import com.zalrito.DeviceConfiguration;
import com.zalrito.SimulatedHardware;
import com.zalrito.common.hdf.util.ApdmHDFUtils;
import com.zalrito.common.jvm.util.CryptUtil;
import com.zalrito.mobilitylab.SimulatedHardwareSupport;
import com.zalrito.mobilitylab.cs.device.StateMachineErrorState;
import com.zalrito.mobilitylab.cs.device.TrialRecordingState;
import com.zalrito.mobilitylab.cs.device.UiRequest;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.modelproviders.RCPModelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B12: a trial recorded through the streaming state machine (the page's set_ui_state requests)
 * from the simulated sensors, into a recording file under monitorData that the trial's
 * DataUpload describes.
 */
public class RecordingTest {
	/**
	 * The study has one test, Walk / Open Ended, with an indeterminate record duration. The
	 * selected subject has publicID S001 but is not added to the study.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		SimulatedHardwareSupport.setUp();
		Model.ensure();
		Study study = new Study();
		study.setName("Gait");
		TestDefinition walk = new TestDefinition();
		walk.setTestName("Walk");
		walk.setConditionName("Open Ended");
		walk.setRecordType(RecordDurationType.INDETERMINATE);
		walk.setStudy(study);
		study.getTestDefinitions().add(walk);
		StudySubject subject = new StudySubject();
		subject.setPublicID("S001");
		ModelProvider.getInstance().setSelectedStudy(study);
		ModelProvider.getInstance().setSelectedStudySubject(subject);
		ModelProvider.getInstance().setSelectedTest("Walk");
		ModelProvider.getInstance().setSelectedCondition("Open Ended");
	}

	/**
	 * The program's model provider (registered once per run).
	 */
	static class Model extends RCPModelProvider {
		/**
		 * ModelProvider.getInstance may throw AssertionError or return null when nothing is
		 * registered; in either case a Model is registered. synchronized keeps two callers from
		 * registering at once.
		 */
		static synchronized void ensure() {
			try {
				ModelProvider.getInstance();
			} catch (AssertionError e) {
				registerInstance(new Model());
			}
			if (ModelProvider.getInstance() == null) {
				registerInstance(new Model());
			}
		}
	}

	/**
	 * The view's state machine, processing each recording as a new trial (the model provider's
	 * setTrialStatus on it) without the analysis.
	 */
	static class Recorder extends AppStreamingStateMachineBase {
		/**
		 * A synchronized list, since the test reads it while the state machine may still be
		 * reporting states.
		 */
		final List<TrialRecordingState> states;

		Trial trial;

		Recorder() {
			this(Collections.synchronizedList(new ArrayList<>()));
		}

		/**
		 * The list is a constructor parameter so the anonymous ViewBase passed to super can
		 * capture it; instance fields cannot be used before super returns.
		 */
		private Recorder(List<TrialRecordingState> states) {
			super(new ViewBase() {
				@Override
				public void createPartControl(Composite parent) {
				}

				@Override
				public void resetInitialView() {
				}

				@Override
				public void sendTrialRecordingStateMessage(TrialRecordingState recordingState,
						StateMachineErrorState errorState) {
					states.add(recordingState);
				}
			});
			this.states = states;
		}

		@Override
		protected void processRecording(File savedFile) {
			// The trial is made UNCONFIRMED from the base class's start and stop record dates and
			// the saved file. analysisComplete is then called directly in place of an analysis,
			// which lets the machine reach RECORDING_PROCESSED.
			trial = new Trial();
			new RCPModelProvider().setTrialStatus(trial, Trial.TrialConfirmationStatus.UNCONFIRMED, startRecordDate,
					stopRecordDate, savedFile, "");
			analysisComplete();
		}
	}

	/**
	 * Case IDs take labels by position, Left Foot then Right Foot; a third ID would run past the
	 * labels array. Accelerometer, gyroscope and magnetometer are all enabled, and the
	 * configuration is written for each case ID.
	 */
	private static void configureForStreaming(String... caseIds) throws Exception {
		Context context = Context.getInstance();
		String[] labels = { "Left Foot", "Right Foot" };
		for (int index = 0; index < caseIds.length; index++) {
			DeviceConfiguration configuration = new DeviceConfiguration();
			configuration.setLabel(labels[index]);
			configuration.setOutput_select(128);
			configuration.setEnable_accel(true);
			configuration.setEnable_gyro(true);
			configuration.setEnable_mag(true);
			context.writeConfiguration(caseIds[index], configuration);
		}
	}

	@Test
	public void aTrialIsRecordedFromTheUndockedSensors() throws Exception {
		hardware("XI-000101,XI-000102", "AP-000201");
		configureForStreaming("XI-000101", "XI-000102");
		// The sensors are undocked so they are ready to record; the docked test leaves them as set
		// up.
		SimulatedHardware.get().getSensors().forEach(sensor -> sensor.setDocked(false));
		Recorder recorder = new Recorder();
		recorder.handleUiRequest(UiRequest.REQ_RESET_HW);
		recorder.handleUiRequest(UiRequest.REQ_INITIALIZE_HW);
		// The wait lasts up to 5 s for initialisation to finish before recording starts.
		waitFor(() -> recorder.getViewState() == TrialRecordingState.HW_INITIALIZED, 5000);
		recorder.handleUiRequest(UiRequest.REQ_START_RECORDING);
		// Two 1.5 s sleeps place the "turn" annotation about 1.5 s into a recording about 3 s
		// long; the duration and annotation checks below rely on these times.
		Thread.sleep(1500);
		recorder.addRecordingAnnotation("turn");
		Thread.sleep(1500);
		recorder.handleUiRequest(UiRequest.REQ_STOP_RECORDING);
		waitFor(() -> recorder.getViewState() == TrialRecordingState.RECORDING_PROCESSED, 5000);
		recorder.hardwareStop();
		// The states must arrive in exactly this order, from the reset through processing.
		assertEquals(List.of(TrialRecordingState.HW_NOT_INITIALIZED, TrialRecordingState.HW_INITIALIZED,
				TrialRecordingState.HW_RUNNING, TrialRecordingState.HW_RETRIEVING_DATA,
				TrialRecordingState.RECORDING_PROCESSING, TrialRecordingState.RECORDING_PROCESSED),
				recorder.states);
		File file = new File(com.zalrito.motionstudio.util.WorkspaceUtil.getWorkingDataDirectoryAsFile(),
				"monitorData/" + recorder.trial.getDataUpload().getFileName());
		// named by the file name format (here the format's fallback: start time and test)
		assertTrue(file.getName(), file.isFile() && file.getName().contains("Walk"));
		assertEquals(CryptUtil.md5(file), recorder.trial.getDataUpload().getMd5());
		assertEquals(3.0, recorder.trial.getDuration(), 0.5);
		assertArrayEquals(new String[] { "XI-000101", "XI-000102" }, ApdmHDFUtils.getCaseIDs(file.getPath()));
		// Annotation times are rounded to the nearest half second, by doubling, rounding and
		// halving; for example 1.62 → 3.24 → 3 → 1.5.
		assertEquals(List.of(1.5), new ArrayList<>(
				com.zalrito.mobilitylab.analysis.AnalysisUtil.parseHDFAnnotations(file.getPath()).get("turn")).stream()
				.map(t -> (double) Math.round(t * 2) / 2).toList());
	}

	@Test
	public void dockedSensorsAreNotReadyToRecord() throws Exception {
		// The sensor is not undocked here, so starting the recording ends in HW_ERROR.
		hardware("XI-000101", "AP-000201");
		configureForStreaming("XI-000101");
		Recorder recorder = new Recorder();
		recorder.handleUiRequest(UiRequest.REQ_RESET_HW);
		recorder.handleUiRequest(UiRequest.REQ_INITIALIZE_HW);
		Thread.sleep(1000);
		recorder.handleUiRequest(UiRequest.REQ_START_RECORDING);
		assertEquals(TrialRecordingState.HW_ERROR, recorder.getViewState());
		recorder.hardwareStop();
	}

	@Test
	public void withoutAccessPointTheHardwareReportsAnError() throws Exception {
		// An empty access point ID leaves no access point, and initialising already gives
		// HW_ERROR; no hardwareStop follows.
		hardware("XI-000101", "");
		Recorder recorder = new Recorder();
		recorder.handleUiRequest(UiRequest.REQ_RESET_HW);
		recorder.handleUiRequest(UiRequest.REQ_INITIALIZE_HW);
		assertEquals(TrialRecordingState.HW_ERROR, recorder.getViewState());
	}
}
