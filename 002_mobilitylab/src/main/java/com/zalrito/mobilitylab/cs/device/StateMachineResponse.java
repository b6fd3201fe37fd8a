/*
 * Bindable bean that pairs a recording state with an optional error reason;
 * sendTrialRecordingStateMessage builds it, and TEST_ADMIN_STATE messages carry it as their
 * payload.
 */
package com.zalrito.mobilitylab.cs.device;

import cc.alcina.framework.common.client.csobjects.Bindable;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

@Bean
public class StateMachineResponse extends Bindable {
    private TrialRecordingState trialRecordingState;

    /**
     * Null when the response comes from the one-argument sendTrialRecordingStateMessage.
     */
    private StateMachineErrorState stateMachineErrorState;

    /**
     * No-argument constructor for bean creation; both fields start null.
     */
    public StateMachineResponse() {
    }

    public StateMachineResponse(TrialRecordingState trialRecordingState,
            StateMachineErrorState stateMachineErrorState) {
        this.trialRecordingState = trialRecordingState;
        this.stateMachineErrorState = stateMachineErrorState;
    }

    public StateMachineErrorState getStateMachineErrorState() {
        return stateMachineErrorState;
    }

    public TrialRecordingState getTrialRecordingState() {
        return trialRecordingState;
    }

    public void setStateMachineErrorState(StateMachineErrorState stateMachineErrorState) {
        this.stateMachineErrorState = stateMachineErrorState;
    }

    public void setTrialRecordingState(TrialRecordingState state) {
        this.trialRecordingState = state;
    }
}
