/*
 * Base class for the recording state machines: it holds the hardware, UI-request and timing state
 * that subclasses act on, and turns a finished recording into a trial in the selected session.
 * handleUiRequest(UiRequest) stores the request and then calls the subclass's abstract
 * handleUiRequest(). recordEventFired stores the event as hwStatus and calls the abstract
 * handleRecordingEvent, except for plain message events. processRecording either sends the new
 * trial to analysis or marks it as an error and calls analysisComplete. That call, or
 * setNumberTestsInSeries(0) with no analysis pending, sets processingComplete. Console output is
 * deduplicated against the last message written.
 */
package com.zalrito.mobilitylab.views;

import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.APDMException;
import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.device.TrialRecordingState;
import com.zalrito.mobilitylab.cs.device.UiRequest;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.util.AnalysisJob;
import com.zalrito.motionstudio.device.proxy.ApdmHardwareProxy;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordEventDispatcher;
import com.zalrito.motionstudio.events.record.RecordEventListener;
import com.zalrito.motionstudio.events.record.RecordMessageEvent;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Abstracted state machine base.
 */
public abstract class AppStateMachineBase implements RecordEventListener {
	protected ViewBase view;
	/**
	 * True from the moment a saved recording is sent to analysis until analysisComplete runs; it
	 * stops setNumberTestsInSeries from marking processing complete too early.
	 */
	protected boolean analysisPending = false;
	protected RecordEvent hwStatus;
	protected TrialRecordingState trialRecordingState;
	protected UiRequest uiRequest;
	/**
	 * Shared by all four write methods, so a repeated message is suppressed even when its level
	 * differs, for example "A" as info followed by "A" as warning.
	 */
	private Object lastMessage;
	protected boolean processingComplete;
	protected Date startRecordDate;
	protected Date stopRecordDate;

	/**
	 * Defaults to one test; when set to 0 it can mark processing complete.
	 */
	protected int numTestsInSeries = 1;
	protected long bufferProgress = 0;

	public AppStateMachineBase(ViewBase view) {
		this.view = view;
	}

	public abstract void addRecordingAnnotation(String annotation);

	public void analysisComplete() {
		this.analysisPending = false;
		Log.getInstance().logInfo("AppStateMachineBase.analysisComplete(): Setting processingComplete to true Thread: "
				+ Thread.currentThread().getId());
		this.processingComplete = true;
		// This instance registers on a new dispatcher, so the PROCESSING_COMPLETE event comes back
		// through recordEventFired, becomes hwStatus and reaches handleRecordingEvent.
		RecordEventDispatcher red = new RecordEventDispatcher(true);
		red.addRecordEventListener(this);
		red.dispatchRecordEvent(new RecordStatusEvent(this, RecordEvent.RecordEventType.PROCESSING_COMPLETE));
	}

	public abstract void cancelBuffering();

	public Trial createTrialForHardwareError() {
		ModelProvider provider = ModelProvider.getInstance();
		Trial trial = provider.addTrialToSession(provider.getSelectedSession(), provider.getSelectedTest(),
				provider.getSelectedCondition());

		provider.setSelectedTrial(trial);
		// Keeps a start time that was already recorded; only a missing one is read from the device
		// clock.
		if (startRecordDate == null) {
			try {
				// The sequence key is pushed for the duration of the clock read, and the pop in
				// finally keeps the context balanced even if currentTime throws.
				LooseContext.pushWithKey(ApdmHardwareProxy.CONTEXT_SEQUENCE, "RECORDING_EVENT_SEQUENCE");
				startRecordDate = new Date(Context_.currentTime());
			} finally {
				LooseContext.pop();
			}
		}
		ModelProvider.getInstance().setTrialStatus(trial, Trial.TrialConfirmationStatus.UNCONFIRMED, startRecordDate,
				new Date(), null, "");
		trial.setRecordingType(Trial.TrialRecordingType.CLINIC);
		// Links the current partner trial to every trial except one whose test is "Calibration
		// Pose".
		if (provider.getCurrentPartnerTrial() != null && !trial.getTestName().equals("Calibration Pose")) {
			trial.setPartnerTrial(provider.getCurrentPartnerTrial());
		}
		// The error status and the INVALID_FILE log mark the trial as having no usable data,
		// matching the missing-file branch of processRecording.
		trial.setAnalysisStatus(Trial.TrialAnalysisStatus.ERROR);
		trial.setLog("Error::INVALID_FILE");
		Log.getInstance().logInfo("Creating trial for hardware error");
		return trial;
	}

	public long getBufferingProgress() {
		return this.bufferProgress;
	}

	public RecordEvent getHardwareStatus() {
		return this.hwStatus;
	}

	public UiRequest getTestStatus() {
		return this.uiRequest;
	}

	/**
	 * 
	 * @return the view state
	 */
	public TrialRecordingState getViewState() {
		return this.trialRecordingState;
	}

	abstract void handleRecordingEvent();

	abstract void handleUiRequest();

	public void handleUiRequest(UiRequest newState) {
		this.uiRequest = newState;
		handleUiRequest();
	}

	/**
	 * starts the recording process on the hardware.
	 */
	public abstract void hardwareStart();

	/**
	 * stops the recording process on the hardware.
	 */
	public abstract void hardwareStop();

	/**
	 * Video is not supported here; calling this throws unless a subclass overrides it.
	 */
	public void onStartVideo(long xPosition, long yPosition) {
		throw new UnsupportedOperationException();

	}

	public void onStopVideo() {
		throw new UnsupportedOperationException();

	}

	/**
	 * method responsible for processing a recording
	 * 
	 * @param savedFile
	 * @throws APDMException
	 */
	protected void processRecording(File savedFile) throws APDMException {
		ModelProvider provider = ModelProvider.getInstance();
		Trial trial = provider.addTrialToSession(provider.getSelectedSession(), provider.getSelectedTest(),
				provider.getSelectedCondition());
		// When addTrialToSession returns null, the method only logs and returns: no trial is
		// created and processingComplete is left unchanged.
		if (trial == null) {
			// todo set error on trial
			Log.getInstance().logError("AppStateMachineBase.processRecording(): Trial was null");
			return;
		}
		provider.setSelectedTrial(trial);
		if (savedFile.exists()) {
			// Set before analysis starts, so that setNumberTestsInSeries(0) arriving in the
			// meantime leaves processingComplete alone.
			analysisPending = true;
			// set the file on the trial
			Log.getInstance().logInfo("Saved file: " + savedFile.getName());

			ModelProvider.getInstance().setTrialStatus(trial, Trial.TrialConfirmationStatus.UNCONFIRMED,
					startRecordDate, stopRecordDate, savedFile, "");
			// by default to UNCONFIRMED.
			trial.setRecordingType(Trial.TrialRecordingType.CLINIC);
			if (provider.getCurrentPartnerTrial() != null && !trial.getTestName().equals("Calibration Pose")) {
				trial.setPartnerTrial(provider.getCurrentPartnerTrial());
			}
			ArrayList<Trial> trials = new ArrayList<Trial>();
			trials.add(trial);
			Log.getInstance().logInfo("Sending trial to analysis");
			// The analysis job receives a single-trial list and the view's shell.
			AnalysisJob.performAnalysisAndPersistResults(view.parent.getShell(), trials);

		} else {
			// it wont be there if there was an issue capturing the data..
			Log.getInstance().logError("Saved file not found at: " + savedFile.getAbsolutePath());
			Log.getInstance().logError("Setting error status on trial.");
			if (startRecordDate == null) {
				// Falls back to the current time when no start time was captured, so the error
				// trial still gets a start date.
				startRecordDate = new Date();
			}
			ModelProvider.getInstance().setTrialStatus(trial, Trial.TrialConfirmationStatus.UNCONFIRMED,
					startRecordDate, new Date(), null, "");
			trial.setRecordingType(Trial.TrialRecordingType.CLINIC);
			trial.setAnalysisStatus(Trial.TrialAnalysisStatus.ERROR);
			trial.setLog("Error::INVALID_FILE");
			view.addCompletedTrial(trial);
			// No analysis runs for a missing file, so completion is signalled here directly.
			analysisComplete();
		}
	}

	public void recordEventFired(RecordEvent recordEvent) {
		// Events arriving after the view is disposed are dropped.
		if (view.isDisposed()) {
			return;
		}
		if (recordEvent.getEventType() == RecordEvent.RecordEventType.MESSAGE) {
			// Message events are routed by severity and return early, so they never replace
			// hwStatus or reach handleRecordingEvent; errors go to the log rather than the
			// console.
			String message = ((RecordMessageEvent) recordEvent).getInfo();
			if (((RecordMessageEvent) recordEvent).isInfo()) {
				writeInfo(message);
			} else if (((RecordMessageEvent) recordEvent).isWarning()) {
				writeWarning(message);
			} else if (((RecordMessageEvent) recordEvent).isError()) {
				Log.getInstance().logError(message);
			} else {
				writeDebug(message);
			}
			return;

		}
		if (recordEvent.getEventType() == RecordEvent.RecordEventType.DOCK_ERROR
				|| recordEvent.getEventType() == RecordEvent.RecordEventType.MONITOR_ERROR
				|| recordEvent.getEventType() == RecordEvent.RecordEventType.CONFIGURATION_ERROR) {
			// These error types are only logged here; they still fall through to hwStatus and the
			// subclass handler.
			Log.getInstance().logError("Got error from LoggedDataPoller");
		}
		hwStatus = recordEvent;
		handleRecordingEvent();
	}

	public void setNumberTestsInSeries(int numTests) {
		this.numTestsInSeries = numTests;
		// For example, a value of 0 while analysisPending is true leaves processingComplete as it
		// is, and analysisComplete sets it later.
		if (numTestsInSeries == 0 && !analysisPending) {
			// if we have no tests in series and no analysis is pending we probably
			// were in an error condition at trial creation on the hardwareA
			Log.getInstance()
					.logInfo("AppStateMachineBase.setNumberTestsInSeries(): setting processingComplete to true Thread: "
							+ Thread.currentThread().getId());
			this.processingComplete = true;
		}
	}

	protected void writeDebug(String message) {
		// Skips a message identical to the previous one of any level, then remembers it for the
		// next comparison.
		if (!message.equals(lastMessage)) {
			writeToConsole("DEBUG: " + message);
			lastMessage = message;
		}

	}

	protected void writeError(String message) {
		if (!message.equals(lastMessage)) {
			writeToConsole("ERROR: " + message);
			lastMessage = message;
		}
	}

	protected void writeInfo(String message) {
		if (!message.equals(lastMessage)) {
			writeToConsole("INFO: " + message);
			lastMessage = message;
		}
	}

	protected void writeToConsole(String message) {
		// display to system out for now. Perhaps we can get a console up eventually
		System.out.println(message);
	}

	protected void writeWarning(String message) {
		if (!message.equals(lastMessage)) {
			writeToConsole("WARNING: " + message);
			lastMessage = message;
		}

	}

}
