/*
 * Exposes recording state and broadcasts its changes. Implementations report the current request,
 * the state and the finished trials, and call sendTrialRecordingStateMessage on each transition.
 * That method wraps the state and an optional error in a StateMachineResponse and dispatches it as
 * a TEST_ADMIN_STATE message. get() resolves the registered implementation through the Registry.
 */
package com.zalrito.mobilitylab.cs.device;

import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.events.message.MessageDispatcher;
import com.zalrito.common.util.events.message.MessageEvent;
import com.zalrito.common.util.events.message.MessageType;
import com.zalrito.mobilitylab.cs.persistent.Trial;

import java.util.List;

public interface HardwareStateProvider {
    public static HardwareStateProvider get() {
        return Registry.impl(HardwareStateProvider.class);
    }

    /**
     * Qualifies the constant with its enum's simple name; HW_RUNNING, for example, gives
     * "TrialRecordingState.HW_RUNNING". A null state throws on toString.
     */
    public static String getStringForTrialRecordingState(TrialRecordingState state) {
        return Ax.format("%s.%s", TrialRecordingState.class.getSimpleName(), state.toString());
    }

    /**
     * Same form for requests; REQ_STOP_RECORDING, for example, gives
     * "UiRequest.REQ_STOP_RECORDING".
     */
    public static String getStringForUiRequest(UiRequest uiRequest) {
        return Ax.format("%s.%s", UiRequest.class.getSimpleName(), uiRequest.toString());
    }

    public abstract List<Trial> getCompletedTrials();

    public UiRequest getCurrentUiRequest();

    public TrialRecordingState getTrialRecordingState();

    /**
     * Sends a state with no error, so the response's error field stays null.
     */
    default void sendTrialRecordingStateMessage(TrialRecordingState recordingState) {
        sendTrialRecordingStateMessage(recordingState, null);
    }

    /**
     * Logs the qualified state name first, then dispatches the response to MessageDispatcher.
     */
    default void sendTrialRecordingStateMessage(TrialRecordingState recordingState,
            StateMachineErrorState errorState) {
        StateMachineResponse res = new StateMachineResponse(recordingState, errorState);
        Log.getInstance().logInfo("Sending TrialRecordingState: " + getStringForTrialRecordingState(recordingState));
        MessageDispatcher.get().dispatchMessageEvent(new MessageEvent(MessageType.TEST_ADMIN_STATE, res));
    }

    public abstract void setNumberTestsInSeries(int numTests);
}
