/*
 * Reports the trial recording state from HardwareStateProvider as a one-field JSON string, and
 * falls back to "UNDEFINED" when there is no provider or no current state.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.device.HardwareStateProvider;
import com.zalrito.mobilitylab.cs.device.TrialRecordingState;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;

import java.util.Map;

/**
 * @category ModelProtocolHandler.
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetStatusProtocolHander implements ModelProtocolHandler {

    @Override
    public String getUsageKey() {
        // Overrides getUsageKey to return null.
        return null;
    }

    @Override
    public ModelProtocol handlesRequest() {
        // Ties this handler to the get_trial_recording_status protocol value.
        return ModelProtocol.get_trial_recording_status;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        HardwareStateProvider stateProvider = HardwareStateProvider.get();
        String trialRecordingStateStr;
        // A null provider and a null state both produce "UNDEFINED".
        if (stateProvider == null) {
            trialRecordingStateStr = "UNDEFINED";
        } else {
            TrialRecordingState trialRecordingState = stateProvider.getTrialRecordingState();
            if (trialRecordingState == null) {
                trialRecordingStateStr = "UNDEFINED";
            } else {
                // The state is converted to text by the provider's static helper.
                trialRecordingStateStr = HardwareStateProvider.getStringForTrialRecordingState(trialRecordingState);
            }
        }

        // The JSON is built by hand. For example, with no provider the result is
        // {"trialRecordingState":"UNDEFINED"}.
        return "{\"trialRecordingState\":\"" + trialRecordingStateStr + "\"}";
    }

}
