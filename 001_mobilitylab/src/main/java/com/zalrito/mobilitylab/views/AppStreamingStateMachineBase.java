/*
 * Runs the recording of one trial over a sensor data stream as a state machine with two inputs.
 * handleUiRequest acts on the pending uiRequest by opening or tearing down the stream and by
 * starting or stopping a recording. handleRecordingEvent reads the latest hwStatus event and moves
 * trialRecordingState forward, reporting each change to the view. The two share dataStream,
 * dataStreamOpened, completedRecordings and the counters inherited from the base class. Audio cues
 * have a required order: generateAudioCues builds the cue tasks, and startAudioCueTimers or
 * playEndTestBeeps then schedule them. getDeviceIDs separately checks that the access point has
 * sensors configured.
 */
package com.zalrito.mobilitylab.views;

import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.LooseContext;

import com.zalrito.APDMAPOpenException;
import com.zalrito.APDMException;
import com.zalrito.Context;
import com.zalrito.common.jvm.util.JSONPath;
import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.mobilitylab.cs.device.StateMachineErrorState;
import com.zalrito.mobilitylab.cs.device.TrialRecordingState;
import com.zalrito.mobilitylab.cs.modelproviders.MobilityLabPropertyManager;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.RecordDurationType;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.util.RecordingFileNameUtil;
import com.zalrito.motionstudio.datastream.DataRecordingClient;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.HdfRecordingClient;
import com.zalrito.motionstudio.device.proxy.ApdmHardwareProxy;
import com.zalrito.motionstudio.device.proxy.gen.com.apdm.Context_;
import com.zalrito.motionstudio.events.record.RecordBufferProgressEvent;
import com.zalrito.motionstudio.events.record.RecordEvent;
import com.zalrito.motionstudio.events.record.RecordProgressEvent;
import com.zalrito.motionstudio.events.record.RecordStatusEvent;
import com.zalrito.motionstudio.models.DataIntegrityStatus;
import com.zalrito.motionstudio.progress.WaitForDataStreamProgress;
import com.zalrito.motionstudio.progress.WaitForReadyToStreamProgress;
import com.zalrito.motionstudio.util.AudioPlayback;
import com.zalrito.motionstudio.util.WorkspaceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;

public class AppStreamingStateMachineBase extends AppStateMachineBase {
    
    public static final int returnCodeReconfigure = -1;
    
    /**
     * Set by startStreaming and set back to null by hardwareStop. addRecordingAnnotation,
     * hardwareStop and stopRecording do nothing with it while it is null.
     */
    protected DataStream dataStream;
    protected DataRecordingClient recordingClient;
    /**
     * Stops hardwareStart from opening a second stream. REQ_RESET_HW and an accepted
     * PROCESSING_COMPLETE clear it, so the next hardwareStart opens a fresh stream.
     */
    protected boolean dataStreamOpened = false;
    /**
     * Holds the file saved by each accepted DONE_RECORDING. It is used to reject a second event
     * for the same file, and REQ_INITIALIZE_HW replaces it with an empty list.
     */
    protected ArrayList<File> completedRecordings;
    /**
     * startRecording recomputes this for every recording and passes it to
     * dataStream.startRecording together with the duration.
     */
    protected boolean fixedDuration = false;
    protected MessageDispatcher messageDispatcher;
    protected boolean trialForHardwareErrorCreated = false;
    
    /**
     * Holds one task per start cue. Position i must line up with the i-th delay built in
     * startAudioCueTimers.
     */
    ArrayList<AudioTimerTask> audioCues = new ArrayList<AudioTimerTask>();
    ArrayList<AudioTimerTask> endAudioCues = new ArrayList<AudioTimerTask>();
    /**
     * Only generateAudioCues sets this to true. Until then startAudioCueTimers and
     * playEndTestBeeps return without scheduling anything.
     */
    boolean playingRcpAudio = false;
    /**
     * While this is null no start cues are scheduled. stopAudioCueTimers cancels the timer and
     * sets it back to null.
     */
    Timer cueTimer;
    Timer endCueTimer;
    
    /**
     * Lets handleRecordingEvent log only when the event type changes, so a run of progress events
     * writes one debug line instead of one per event.
     */
    RecordEvent.RecordEventType prevEventType = null;
    
    public AppStreamingStateMachineBase(ViewBase vb) {
        super(vb);
        completedRecordings = new ArrayList<File>();
        messageDispatcher = MessageDispatcher.get();
    }
    
    @Override
    public void addRecordingAnnotation(String text) {
        if (dataStream != null) {
            dataStream.writeAnnotation(text);
        }
    }
    
    @Override
    public void cancelBuffering() {
    	// Buffering is cancelled by stopping the recording and closing the stream altogether.
    	hardwareStop();
    }
    
    /**
     * Builds one AudioTimerTask per cue from the currently selected test definition. A leading
     * beep comes first when beeps are included, followed by the cue files in their listed order.
     * For example, with beeps on and cues [a, b], audioCues becomes [beep, a, b].
     */
    public void generateAudioCues() {
        playingRcpAudio = true;
        // A java.util.TimerTask can be scheduled only once, so every test run needs new task
        // objects instead of the old ones.
        this.audioCues.clear();
        
        TestDefinition testDef = getCurrentTestDefinition();
        
        List<String> cueFilePaths = testDef.provideAudioCueFilePathList();
        List<String> adjustedTimerFiles = new ArrayList<String>();
        if (testDef.provideIncludeBeeps()) {
            adjustedTimerFiles.add("beep"); // beep for beginning.
        }
        for (String path : cueFilePaths) {
            adjustedTimerFiles.add(path);
        }
        
        for (String path : adjustedTimerFiles) {
            this.audioCues.add(new AudioTimerTask(path));
        }
        
        // prepare the end-test timer.
        this.endAudioCues.clear();
        // The end list holds at most a single beep. This matches playEndTestBeeps, which schedules
        // a delay of 0 only when beeps are included.
        List<String> endTestTimerFiles = new ArrayList<String>();
        if (testDef.provideIncludeBeeps()) {
            endTestTimerFiles.add("beep");
        }
        
        for (String path : endTestTimerFiles) {
            this.endAudioCues.add(new AudioTimerTask(path));
        }
        
    }
    
    /**
     * The definition is looked up again on every call, so cue files and timings always follow the
     * current study, test and condition selection.
     */
    private TestDefinition getCurrentTestDefinition() {
    	ModelProvider provider = ModelProvider.getInstance();
    	return TestTypesUtil.getTestDefinition(provider.getSelectedStudy(), provider.getSelectedTest(), provider.getSelectedCondition());
    }
    
    /**
     * Wraps the playback of one cue file. run starts playback on the Timer thread, and cancel also
     * stops a playback that has already started.
     */
    class AudioTimerTask extends TimerTask {
        AudioPlayback audioPlayback = null;
        String cueFile;
        
        AudioTimerTask(String cueFile) {
            this.cueFile = cueFile;
            String audioFilePath = cueFile;
        		// These fixed names are resolved to a .wav file in the plugin's media directory.
        		// Any other cue string is used as a file path unchanged.
        		if(cueFile.equals("beep") || cueFile.equals("beep-quick") || cueFile.equals("click") || cueFile.equals("beep-3-second") || cueFile.equals("feedback_still_period")) {
            	String pluginId = "com.zalrito.mobilitylab";
            	String directory = "media";
            	audioFilePath = cueFile + ".wav";
            	String filePath = WorkspaceUtil.getFileFromPlugin(pluginId, directory, audioFilePath).getAbsolutePath();
            	File audioFile = new File(filePath);
            	if (!audioFile.exists()) {
            		Log.getInstance().logError("Could not find audio file at location \"" + filePath + "\"");
            		// When the bundled file is missing, audioPlayback stays null, so run and
            		// cancel skip playback for this cue.
            		return;
            	} else {
            		audioFilePath = audioFile.getAbsolutePath();
            	}
        		}
            audioPlayback = new AudioPlayback(audioFilePath);
        }
        
        @Override
        public boolean cancel() {
            if (audioPlayback != null) {
                audioPlayback.stop();
            }
            return super.cancel();
        }

        @Override
        public void run() {
            if (this.audioPlayback != null) {
                this.audioPlayback.start();
            }
        }
    }
    
    /**
     * Returns true only when the access point reports at least one configured device. Both
     * progress dialogs block until their condition is met. Cancelling a dialog raises
     * InterruptedException, which ends in false without logging anything.
     */
    protected boolean getDeviceIDs() {

		Context ap = null;
		try {

			if (!DataStream.isReady()) {
				// If not connected to access point, wait for connection to access point
				new ProgressMonitorDialog(view.parent.getShell()).run(true, true, new WaitForDataStreamProgress());
			}

			// check if it's ready to stream, which means that it's ready to start
			// measuring and streaming data
			ap = Context_.getInstance();
			// The finally block closes the access point opened here on every path, including the
			// early returns.
			ap.open();
			if (!ap.readyToStream()) {
				// if the access point not ready to stream, wait until it is ready to stream
				new ProgressMonitorDialog(view.parent.getShell()).run(true, true,
						new WaitForReadyToStreamProgress(ap));
			}
			long nDevices = ap.getNumberOfConfiguredDevices();

			if (nDevices == 0) {
				Log.getInstance().logError("No configured sensors were found to record from");
				return false;
			}

			return true;
		} catch (APDMAPOpenException ex) {
			Log.getInstance().logError(
					"Access Point Error: The access point could not be opened\n\nMake sure that:\n * The access point is attached to your computer",
					ex);
			return false;
		} catch (InterruptedException ex) {
			// if there was an interruption in the progress monitor, just exit
		} catch (Exception ex) {
			Log.getInstance().logError(
					"Undetermined Error: Make sure that:\n * The access point and all sensors have been Autoconfigured \n * The access point is attached to your computer\n * Sensors are not attached to their cables or docking stations\n * The light on the access point and the sensors are blinking green",
					ex);
			return false;
		} finally {
			if (ap != null) {
				try {
					ap.close();
				} catch (APDMException e) {
					Log.getInstance().logError("Could not close Access Point", e);
				}
			}
		}
		// This line is reached only after an InterruptedException.
		return false;

	}
    
    /**
     * Builds the recording file name from the current selections and startRecordDate, so
     * startRecordDate must already be set; startRecording sets it first. The trial number is the
     * subject's existing trial count plus one, so 4 trials give 5.
     */
    protected String getFileName() {
    	String studyString = ModelProvider.getInstance().getSelectedStudy().getName();
    	StudySubject subject = ModelProvider.getInstance().getSelectedStudySubject();
    	String testType = ModelProvider.getInstance().getSelectedTest();
    	String condition = ModelProvider.getInstance().getSelectedCondition();
    	int trialNumber = subject.provideTrials().size() + 1;
    	String subjectId = subject.getPublicID();
    	ModelProvider provider = ModelProvider.getInstance();
    	String formatString = "";
    	// When the study has no such property, the exception is swallowed and formatString stays
    	// empty. The global file_name_format property is then used instead.
    	try {
    		formatString = (String) new JSONPath("recordingFileNameFormat")
							.getWithin(provider.getSelectedStudy().properties()
									.provideRecordingFileNameFormat()).get();
    	} catch (Exception e) {
    		//not existing
    	}
    	if (formatString == null || formatString.isEmpty()) {
    		formatString = MobilityLabPropertyManager.getInstance().getPropertyValue("file_name_format");
    	}
    	return RecordingFileNameUtil.getFileName(formatString, startRecordDate, studyString, subjectId, testType, condition, trialNumber, "");
    }
    
    protected String getFolderName() {
        return ModelProvider.getMonitorDataFolder();
    }
    
    @Override
    protected void handleRecordingEvent() {
        // Without an event there is nothing to act on.
        if (hwStatus == null) {
            return;
        }
        RecordEvent.RecordEventType evType = hwStatus.getEventType();
        if (!evType.equals(prevEventType)) {
        	Log.getInstance().logDebug(Ax.format("Updating Streaming State %s, %s, %s", uiRequest, trialRecordingState, evType));
        }
        prevEventType = evType;
        // Each event advances the state only from the states it expects and is otherwise ignored.
        // The exceptions are PROCESSING_COMPLETE and BUFFER_PROGRESS, which turn an unexpected
        // state into HW_ERROR.
        switch (evType) {
        // Accepting RECORDING_PROCESSED here lets the next trial in a series start without
        // initializing the hardware again.
        case READY_TO_RECORD:
        case READY_TO_RECORD_PROGRESS:
            // hardware is on, but not recording yet.
            if (trialRecordingState.equals(TrialRecordingState.HW_NOT_INITIALIZED)
                    || trialRecordingState.equals(TrialRecordingState.RECORDING_PROCESSED)) {
                // go to initialized!
                trialRecordingState = TrialRecordingState.HW_INITIALIZED;
                view.sendTrialRecordingStateMessage(trialRecordingState);
            }
            break;
            
        // Updates only the latency shown in the view and leaves the state unchanged.
        case RECORD_PROGRESS:
            long latency = ((RecordProgressEvent) hwStatus).getLatency();

            view.setLatency(latency);
            break;
            
        case START_RECORDING:
            // we have actually started recording
            if (trialRecordingState.equals(TrialRecordingState.HW_INITIALIZED)) {
                trialRecordingState = TrialRecordingState.HW_RUNNING;
                view.sendTrialRecordingStateMessage(trialRecordingState);
            }
            break;
            
        // This should will trigger file retrieval and processing
        case DONE_RECORDING:
            // Both HW_RUNNING and HW_RETRIEVING_DATA are accepted, because a stream-stop or
            // buffering event may or may not arrive before this one.
            if (trialRecordingState.equals(TrialRecordingState.HW_RUNNING)
                    || trialRecordingState.equals(TrialRecordingState.HW_RETRIEVING_DATA)) {
                Log.getInstance().logInfo(
                        "Processing complete flag value: " + processingComplete + " Thread: "
                                + Thread.currentThread().getId());
                
                DataIntegrityStatus dataIntegrityStatus = ((RecordStatusEvent) hwStatus)
                        .getDataIntegrityStatus();
                // Integrity problems are only logged, and the file is still processed.
                if (!dataIntegrityStatus.isEmpty()) {
                	Log.getInstance().logError(dataIntegrityStatus.toString());
                }
                
                File savedFile = ((RecordStatusEvent) hwStatus).getSavedFile();
                // A repeated event for the same file returns before numTestsInSeries is
                // decremented or the file is processed a second time.
                if (completedRecordings.contains(savedFile)) {
                	Log.getInstance().logError("AppStreamingStateMachineBase: Attempted to add saved file to completedRecordings twice.");
                	return;
                }
                
                completedRecordings.add(savedFile);
                numTestsInSeries--;
                // The state is set before processRecording runs, so a PROCESSING_COMPLETE that
                // then arrives finds the RECORDING_PROCESSING state it requires.
                trialRecordingState = TrialRecordingState.RECORDING_PROCESSING;
                view.sendTrialRecordingStateMessage(trialRecordingState);
                try {
                    processRecording(savedFile);
                } catch (APDMException e1) {
                    trialRecordingState = TrialRecordingState.HW_ERROR;
                    view.sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.ANALYSIS_ERROR);
                }
            }
            
            break;
        case PROCESSING_COMPLETE:
            // Clearing dataStreamOpened lets a later hardwareStart open a new stream. Any other
            // state at this point is reported as an analysis error.
            if (trialRecordingState.equals(TrialRecordingState.RECORDING_PROCESSING)) {
                trialRecordingState = TrialRecordingState.RECORDING_PROCESSED;
                dataStreamOpened = false;
                processingComplete = false;
                view.sendTrialRecordingStateMessage(trialRecordingState);
            } else {
                trialRecordingState = TrialRecordingState.HW_ERROR;
                view.sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.ANALYSIS_ERROR);
            }
            break;
            
        case FAILURE:
        case AP_OPEN_FAILURE:
        case AP_READ_FAILURE:
        case CANNNOT_SYNC_RECORD_HEAD:
        case SYNC_BOX_FAILURE:
        case UNEXPECTED_OPAL:
        case LOCAL_AV_EXCEPTION:
            // StateMachineErrorState.valueOf needs a constant with exactly the same name as each
            // of these event types. Otherwise Enum.valueOf throws IllegalArgumentException.
            Log.getInstance().logError(Ax.format("Hardware error detected: %s",evType.toString()  ));
            // hardware error
            trialRecordingState = TrialRecordingState.HW_ERROR;
            view.sendTrialRecordingStateMessage(TrialRecordingState.HW_ERROR, StateMachineErrorState.valueOf(evType.toString()));
            // After a hardware error the recording is stopped and the stream is closed.
            hardwareStop();
            break;
        
        case START_BUFFERING:
        case DATA_STREAM_STOPPED:
            // Only a running trial moves to HW_RETRIEVING_DATA, and that move is where the
            // end-of-test beeps are played.
            if (trialRecordingState.equals(TrialRecordingState.HW_RUNNING)) {
                trialRecordingState = TrialRecordingState.HW_RETRIEVING_DATA;
                playEndTestBeeps();
                view.sendTrialRecordingStateMessage(trialRecordingState);
            }
            
            break;
        case BUFFER_PROGRESS:
            // bufferProgress is stored before the state check, so it is updated in every state. A
            // running trial moves to retrieving without end beeps. Retrieving or error states are
            // left as they are, and any other state becomes BUFFERING_ERROR.
            bufferProgress = ((RecordBufferProgressEvent) hwStatus).getProgress();
            
            // for this case, the trial state is buffering, received from the hardware
            if (trialRecordingState.equals(TrialRecordingState.HW_RUNNING)) {
                trialRecordingState = TrialRecordingState.HW_RETRIEVING_DATA;
                view.sendTrialRecordingStateMessage(trialRecordingState);
            } else if (!trialRecordingState.equals(TrialRecordingState.HW_RUNNING)
                    && !trialRecordingState.equals(TrialRecordingState.HW_RETRIEVING_DATA)
                    && !trialRecordingState.equals(TrialRecordingState.HW_ERROR)) {
                trialRecordingState = TrialRecordingState.HW_ERROR;
                view.sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.BUFFERING_ERROR);
            } // else the trial state is already in a valid state
            break;
        // External sync events are passed to the view and do not change the state.
        case EXTERNAL_SYNC_EVENT_START:
        	Log.getInstance().logInfo("Got EXTERNAL SYNC START");
        	view.externalSyncStart();
        	break;
        case EXTERNAL_SYNC_EVENT_STOP:
        	Log.getInstance().logInfo("Got EXTERNAL SYNC STOP");
        	view.externalSyncStop();
        	break;
        }
    }
    
    @Override
    public void handleUiRequest() {
        Log.getInstance().logDebug(Ax.format("Handling UI Request %s, %s", uiRequest, trialRecordingState));
        switch (uiRequest) {
        case REQ_RESET_HW:
            /*
             * Resets the hardware: stops any recording and the data stream,
             * and returns the state to the beginning.
             */
            dataStreamOpened = false;
            processingComplete = false;
            numTestsInSeries = 0;
            hardwareStop();
            trialRecordingState = TrialRecordingState.HW_NOT_INITIALIZED;
            view.sendTrialRecordingStateMessage(trialRecordingState);
            break;
            
        case REQ_INITIALIZE_HW:
            // user wants to turn on hardware!
        	
            if (!trialRecordingState.equals(TrialRecordingState.HW_NOT_INITIALIZED)
                    && !trialRecordingState.equals(TrialRecordingState.HW_INITIALIZED)
                    && !trialRecordingState.equals(TrialRecordingState.RECORDING_PROCESSED)) {
                hardwareStop();
            }
            // The view is not told about this change. A later READY_TO_RECORD event moves the
            // state to HW_INITIALIZED and notifies the view then.
            trialRecordingState = TrialRecordingState.HW_NOT_INITIALIZED;
            Log.getInstance().logInfo("Clearing completed recordings in AppStreamingStateMachineBase.updateViewState(), TEST_WAITING_FOR_HARDWARE");
            completedRecordings = new ArrayList<File>();
            
            hardwareStart();
            break;
            
        case REQ_START_RECORDING:
            // user wants to start recording!
            if (trialRecordingState.equals(TrialRecordingState.HW_INITIALIZED)) {
                processingComplete = false;
                startAudioCueTimers();
                startRecording();
            } else {
                trialRecordingState  = TrialRecordingState.HW_ERROR;
                view.sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.HW_NOT_READY_TO_START);
            }
            break;
            
        case REQ_STOP_RECORDING:
            // user wants STOP Recoding.
            if (trialRecordingState.equals(TrialRecordingState.HW_RUNNING)
                    || trialRecordingState.equals(TrialRecordingState.HW_INITIALIZED)) {
                stopRecording();
            } else {
                trialRecordingState = TrialRecordingState.HW_ERROR;
                view.sendTrialRecordingStateMessage(trialRecordingState, StateMachineErrorState.HW_NOT_READY_TO_START);
            }
            break;
        }
    }
    
    @Override
    public void hardwareStart() {
        // On an APDMException the flag stays false, so a later call tries to open the stream
        // again.
        if (dataStreamOpened) {
            return;
        }
        try {
            startStreaming();
            dataStreamOpened = true;
        } catch (APDMException e) {
            e.printStackTrace();
        }
    }
  	
    @Override
    public void hardwareStop() {
        // The recording is stopped before the stream is closed. DataStream.close is static, and
        // dataStream is set to null even if closing fails.
        stopRecording();
        if (dataStream  != null) {
			try {
				DataStream.close();
			} catch (Exception ex) {
				Log.getInstance().logError("Call to DataStream.stop() failed.", ex);
			}
        }
        dataStream= null;

    }
    
    /**
     * Cancels the start cues first, so none of them play over the end of the test. The end beep is
     * scheduled at 0 seconds, which plays it at once. With beeps off, the new timer gets no tasks.
     */
    public void playEndTestBeeps() {
        if (!playingRcpAudio) {
            return;
        }
        stopAudioCueTimers();
        ArrayList<Integer> endTestTimerTimes = new ArrayList<Integer>();
        
        TestDefinition testDef = getCurrentTestDefinition();
        
        if (testDef.provideIncludeBeeps()) {
            endTestTimerTimes.add(0);
        }
        
        endCueTimer = new Timer();
        for (int i = 0; endTestTimerTimes.size() > i; i++) {
            endCueTimer.schedule(endAudioCues.get(i), endTestTimerTimes.get(i) * 1000);
        }
        
    }
    
    /**
     * Delays are in seconds and are shifted by the start delay. For example, with a start delay of
     * 3 and cue times [5, 10] with beeps on, the delays are [3, 8, 13], scheduled at 3000, 8000
     * and 13000 ms.
     */
    protected void startAudioCueTimers() {
        if (!playingRcpAudio) {
            return;
        }
         
        TestDefinition testDef = getCurrentTestDefinition();
        List<Integer> cueTimes = testDef.provideAudioCueTimes();
        Integer startDelay = testDef.getStartDelay();
        ArrayList<Integer> adjustedTimerTimes = new ArrayList<Integer>();
        
        if (testDef.provideIncludeBeeps()) {
            adjustedTimerTimes.add(startDelay);
        }
        
        for (Integer time : cueTimes) {
            adjustedTimerTimes.add(time + startDelay);
        }
        
        cueTimer = new Timer();
        for (int i = 0; adjustedTimerTimes.size() > i && audioCues.size() > i; i++) {
            // Needs audioCues built by generateAudioCues for the same test definition; a time
            // without a cue file is not scheduled.
            cueTimer.schedule(audioCues.get(i), adjustedTimerTimes.get(i) * 1000);
        }
        
    }
    
    /**
     * The total duration in milliseconds is the record time plus the start and end delays, so 30 +
     * 3 + 2 gives 35000. fixedDuration is true only for the FIXED record type.
     */
    protected void startRecording() {
    	final ModelProvider provider = ModelProvider.getInstance();
        TestDefinition testDef = TestTypesUtil.getTestDefinition(ModelProvider.getInstance().getSelectedStudy(), provider.getSelectedTest(), provider.getSelectedCondition());

        int duration = testDef.getRecordDurationSeconds()
                + testDef.getStartDelay() + testDef.getEndDelay();
        duration = duration * 1000;
        fixedDuration = false;
        if (testDef.getRecordType() == RecordDurationType.FIXED) {
        	fixedDuration = true;
        }
        bufferProgress = 0;
        try {
            // The pushed context key covers only the setup calls below. The pop in finally keeps
            // LooseContext balanced even if creating the client or starting the recording throws.
            LooseContext.pushWithKey(ApdmHardwareProxy.CONTEXT_SEQUENCE, "RECORDING_EVENT_SEQUENCE");
            // startRecordDate must be set before getFileName runs, because getFileName formats the
            // name from it.
            startRecordDate = new Date(Context_.currentTime());
			
            recordingClient = new HdfRecordingClient(getFileName(), getFolderName(), true,
                    true, false);
            dataStream.registerRecordingClient(recordingClient);
            dataStream.startRecording(fixedDuration, duration);
        } finally {
            LooseContext.pop();
        }
    }
    
    protected void startStreaming() throws APDMException {
		// Replaces dataStream with a newly started stream. hardwareStart calls this only while
		// dataStreamOpened is false.
		dataStream = new DataStream(1000,this,true);
        dataStream.start();
    }
    
    /**
     * Each task is cancelled first, which stops any cue still playing, and then the timer is
     * cancelled. Because the timer is then set to null, a repeated call does nothing.
     */
    protected synchronized void stopAudioCueTimers() {
        if (cueTimer == null) {
            return;
        }
        
        audioCues.stream().forEach(d -> d.cancel());
        
        cueTimer.cancel();
        cueTimer = null;
    }
    
    /**
     * It just stops the recording or streaming. It doesn't tear down the streaming connection to the AP.
     */
    protected void stopRecording() {
        // stopRecordDate is recorded even when there is no stream to stop.
        stopRecordDate = new Date();
        //This just stops the recording/streaming.
        if (dataStream != null) {
			dataStream.stopRecording();
		} 

    }
}
