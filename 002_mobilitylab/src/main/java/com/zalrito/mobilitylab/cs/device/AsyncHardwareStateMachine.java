/*
 * Runs trial recording without physical devices. updateUIState stores a UiRequest, and
 * handleUiRequest then advances trialRecordingState and broadcasts each new state. Starting a
 * recording stamps a start date and, for FIXED tests, arms a timer that stops the recording by
 * itself; stopping stamps the end date and builds a Trial through ModelProvider. Built trials
 * collect in completedTrials until getCompletedTrials drains them. Requests must come as
 * initialize, start, then stop; a start outside HW_INITIALIZED or a stop outside HW_RUNNING moves
 * the machine to HW_ERROR.
 */
package com.zalrito.mobilitylab.cs.device;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.Timer;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implements {@link HardwareAccessor}, {@link HardwareStateProvider}, and
 * {@link AppUIStateReceiver} interfaces to provide a virtual implementation of
 * this interface. Trials are added to the selected session, timed by the start
 * and stop requests (or by the test definition's fixed duration).
 */
public class AsyncHardwareStateMachine implements HardwareAccessor, HardwareStateProvider, AppUIStateReceiver {
    /**
     * Trials built by processAsyncRecording, held until getCompletedTrials copies and clears them.
     */
    private List<Trial> completedTrials = new ArrayList<Trial>();
    /**
     * Last request given to updateUIState; handleUiRequest switches on it, so it must be set to a
     * non-null value before that method runs.
     */
    private UiRequest uiRequest;

    /**
     * Starts as HW_NOT_INITIALIZED, so a start request sent before any initialize request goes
     * straight to HW_ERROR.
     */
    private TrialRecordingState trialRecordingState = TrialRecordingState.HW_NOT_INITIALIZED;

    private boolean fixedDuration = false;

    private boolean processingComplete;
    /**
     * Wall-clock bounds of the current recording, handed to setTrialStatus; stopRecordDate also
     * becomes the trial's stop time.
     */
    private Date startRecordDate;

    private Date stopRecordDate;

    private boolean fixedDurationDone = false;

    /**
     * Pending auto-stop for a FIXED test, or null when none is armed; reset and stopRecording
     * cancel it and set it back to null.
     */
    private Timer timer = null;

    public AsyncHardwareStateMachine() {
        super();
    }

    @Override
    public List<Trial> getCompletedTrials() {
        List<Trial> trials = new ArrayList<Trial>();
        for (Trial trial : completedTrials) {
            trials.add(trial);
        }
        completedTrials.clear();
        return trials;
    }

    @Override
    public String getCurrentHardware() {
        // Returns a fixed id, the same one getPreviousHardware gives.
        return "V2";
    }

    @Override
    public UiRequest getCurrentUiRequest() {
        return uiRequest;
    }

    @Override
    public String getPreviousHardware() {
        return "V2";
    }

    @Override
    public TrialRecordingState getTrialRecordingState() {
        return trialRecordingState;
    }

    public void handleUiRequest() {
        Log.getInstance().logDebug(Ax.format("Handling UI Request %s, %s", uiRequest, trialRecordingState));
        switch (uiRequest) {
        // Reset cancels any armed auto-stop before returning to HW_NOT_INITIALIZED, so a pending
        // FIXED timer cannot record a trial after the reset.
        case REQ_RESET_HW:
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            processingComplete = false;
            trialRecordingState = TrialRecordingState.HW_NOT_INITIALIZED;
            sendTrialRecordingStateMessage(trialRecordingState);
            break;
        // Initialize is accepted from any state, including HW_ERROR and RECORDING_PROCESSED, and
        // is the only request that leads back to HW_INITIALIZED.
        case REQ_INITIALIZE_HW:
            trialRecordingState = TrialRecordingState.HW_INITIALIZED;
            sendTrialRecordingStateMessage(trialRecordingState);
            break;
        case REQ_START_RECORDING:
            // Start is valid only from HW_INITIALIZED; a second start while HW_RUNNING, or a start
            // after a processed recording without re-initializing, sends HW_ERROR with
            // HW_NOT_READY_TO_START.
            if (trialRecordingState.equals(TrialRecordingState.HW_INITIALIZED)) {
                processingComplete = false;
                startRecording();
                trialRecordingState = TrialRecordingState.HW_RUNNING;
                sendTrialRecordingStateMessage(trialRecordingState);
            } else {
                trialRecordingState = TrialRecordingState.HW_ERROR;
                sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.HW_NOT_READY_TO_START);
            }
            break;
        case REQ_STOP_RECORDING:
            // Stop is valid only while HW_RUNNING, and stopRecording sends RECORDING_PROCESSED
            // itself. If a FIXED timer has already stopped the recording, the state is
            // RECORDING_PROCESSED, so a manual stop then yields HW_ERROR with ANALYSIS_ERROR.
            if (trialRecordingState.equals(TrialRecordingState.HW_RUNNING)) {
                stopRecording();
            } else {
                trialRecordingState = TrialRecordingState.HW_ERROR;
                sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.ANALYSIS_ERROR);
            }
            break;

        }

    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isFirmwareChecked() {
        return true;
    }

    @Override
    public void playEndTestBeeps() {
        // virtual hardware: no audio cues
    }

    @Override
    public UserHardwareConfiguration loadSensorConfiguration() throws Exception {
        UserHardwareConfiguration configuration = new UserHardwareConfiguration();
        StudySubject subject = ModelProvider.getInstance().getSelectedStudySubject();
        if (subject == null) {
            return null;
        }
        DeviceAllocationGroup group = subject.getDeviceAllocationGroups().stream()
                .filter(DeviceAllocationGroup::provideIsActive).findFirst().orElse(null);
        if (group == null) {
            return null;
        }
        group.provideDeviceAllocations().stream().forEach(allocation -> {
            configuration.getPlacements().put(allocation.getPlacement(), allocation.getDevice().getDeviceId());
        });
        configuration.setValidConfig(true);
        return configuration;
    }

    /**
     * Creates a Trial in the selected session for the selected test and condition, selects it,
     * marks it UNCONFIRMED with the recorded dates, and queues it for getCompletedTrials. A null
     * result from addTrialToSession is logged, and nothing is queued.
     */
    protected void processAsyncRecording() {
        ModelProvider provider = ModelProvider.getInstance();
        Trial trial = provider.addTrialToSession(provider.getSelectedSession(), provider.getSelectedTest(),
                provider.getSelectedCondition());
        if (trial == null) {
            Log.getInstance().logError("AsyncHardware.processRecording(): Trial was null");
            return;
        }
        provider.setSelectedTrial(trial);
        ModelProvider.getInstance().setTrialStatus(trial, Trial.TrialConfirmationStatus.UNCONFIRMED, startRecordDate,
                stopRecordDate, null, "");
        trial.setStopTime(stopRecordDate);
        // Recording type is HOME when any study role in any of the user's memberships grants
        // HOME_USER, otherwise VIRTUAL; the cast requires the signed-in user to be a
        // MobilityLabUser.
        MobilityLabUser user = (MobilityLabUser) PermissionsManager.get().getUser();
        Set<StudyMembership> memberships = user.provideStudyMemberships();
        boolean permission = memberships.stream()
                .flatMap(m -> m.getStudyRole().getStudyPermissions().stream())
                .anyMatch(p -> p.equals(StudyPermission.HOME_USER));
        if (permission) {
            trial.setRecordingType(Trial.TrialRecordingType.HOME);
        } else {
            trial.setRecordingType(Trial.TrialRecordingType.VIRTUAL);
        }
        // Links the current partner trial to every test except one named Calibration Pose.
        if (provider.getCurrentPartnerTrial() != null && !trial.getTestName().equals("Calibration Pose")) {
            trial.setPartnerTrial(provider.getCurrentPartnerTrial());
        }
        completedTrials.add(trial);
    }

    @Override
    public void setNumberTestsInSeries(int numTests) {
    }

    /**
     * Stamps the start time; only a FIXED record type arms a timer, and any other type waits for
     * an explicit stop request.
     */
    private void startRecording() {
        startRecordDate = new Date();
        fixedDurationDone = false;
        fixedDuration = false;
        ModelProvider provider = ModelProvider.getInstance();
        TestDefinition testDef = TestTypesUtil.getTestDefinition(provider.getSelectedStudy(),
                provider.getSelectedTest(), provider.getSelectedCondition());
        if (testDef.getRecordType() == RecordDurationType.FIXED) {
            fixedDuration = true;
            // The timer length in milliseconds covers the recording plus both delays; for example,
            // 30 s of recording, a 2 s start delay and a 3 s end delay give (30+2+3)*1000 = 35000.
            int duration = (testDef.getRecordDurationSeconds() + testDef.getStartDelay()
                    + testDef.getEndDelay()) * 1000;
            Timer.Provider provider2 = Registry.impl(Timer.Provider.class);
            timer = provider2.getTimer(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            });
            timer.schedule(duration);
        }
    }

    /**
     * Both the stop request and the FIXED timer call this method. It cancels any timer first,
     * stamps the end time before processAsyncRecording reads it, then reports RECORDING_PROCESSED,
     * even when that method has logged a null trial.
     */
    private void stopRecording() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopRecordDate = new Date();
        processAsyncRecording();
        processingComplete = false;
        trialRecordingState = TrialRecordingState.RECORDING_PROCESSED;
        sendTrialRecordingStateMessage(trialRecordingState);
    }

    @Override
    public void updateUIState(UiRequest uiRequest) {
        this.uiRequest = uiRequest;
        handleUiRequest();
    }
}
