/*
 * Commands the UI sends to the state machine through updateUIState.
 */
package com.zalrito.mobilitylab.cs.device;

public enum UiRequest {
    REQ_RESET_HW,
    REQ_INITIALIZE_HW,
    REQ_START_RECORDING,
    REQ_STOP_RECORDING
}
